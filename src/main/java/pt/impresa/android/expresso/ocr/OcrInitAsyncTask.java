/*
 * Runs TessBaseAPI.init on a background thread with the path passed to execute, then reports back
 * on the main thread. Success calls resumeOCR on the activity, and failure only logs, so the
 * activity resumes OCR only with an initialized engine.
 */
package pt.impresa.android.expresso.ocr;

import android.os.AsyncTask;
import android.util.Log;

import com.googlecode.tesseract.android.TessBaseAPI;

/**
 * Initializes the OCR engine off the main thread, then resumes OCR in the activity. Takes the
 * storage path holding the tessdata directory as its only parameter.
 */
final class OcrInitAsyncTask extends AsyncTask<String, Void, Boolean> {

    private static final String TAG = OcrInitAsyncTask.class.getSimpleName();

    private final CaptureActivity activity;
    private final TessBaseAPI baseApi;
    private final String languageCode;
    private final String languageName;
    private final int ocrEngineMode;

    OcrInitAsyncTask(CaptureActivity activity, TessBaseAPI baseApi, String languageCode,
                     String languageName, int ocrEngineMode) {
        this.activity = activity;
        this.baseApi = baseApi;
        this.languageCode = languageCode;
        this.languageName = languageName;
        this.ocrEngineMode = ocrEngineMode;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // params[0] is the storage path; execute must receive at least one argument, or this index
        // throws.
        return baseApi.init(params[0], languageCode, ocrEngineMode);
    }

    /**
     * On failure the engine stays not ready, so the camera is never started.
     */
    @Override
    protected void onPostExecute(Boolean result) {
        // The Boolean is unboxed here; it comes from init's primitive boolean, so it is never
        // null.
        if (result) {
            activity.resumeOCR();
        } else {
            Log.e(TAG, "Could not initialize the OCR engine for " + languageName + " (" + languageCode + ")");
        }
    }
}
