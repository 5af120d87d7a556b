/*
 * An immutable value that CaptureActivityHandler.decode builds for a frame with non-blank text and
 * hands to the activity on the main thread.
 */
package pt.impresa.android.expresso.ocr;

/**
 * Text read from one preview frame, with the engine's mean confidence (0 to 100).
 */
public class OcrResult {

    private final String text;

    private final int meanConfidence;

    public OcrResult(String text, int meanConfidence) {
        this.text = text;
        this.meanConfidence = meanConfidence;
    }

    public String getText() {
        return text;
    }

    public int getMeanConfidence() {
        return meanConfidence;
    }
}
