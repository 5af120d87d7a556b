/*
 * Callbacks for a request's start, its typed result and its failure.
 */
package pt.impresa.android.reader.expresso.leitor.request;

public interface RequestListener<T> {

    void onBefore();

    void onAfter(T result);

    void onError(Throwable exception);

}
