package pt.impresa.android.expresso.ocr;

/**
 * Outcome of a preview frame in which the engine found no text.
 */
public class OcrResultFailure {
}
