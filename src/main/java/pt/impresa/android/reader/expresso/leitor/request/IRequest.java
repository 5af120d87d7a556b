/*
 * One-shot operation that turns an input into an output when executed.
 */
package pt.impresa.android.reader.expresso.leitor.request;

public interface IRequest<INPUT, OUTPUT> {
    OUTPUT execute(INPUT param);
}
