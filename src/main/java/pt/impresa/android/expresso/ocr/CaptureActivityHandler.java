/*
 * Runs the continuous OCR loop between the camera, a single worker thread and the main thread.
 * Each cycle asks CameraManager for one preview frame. onPreviewFrame queues its recognition on
 * the decoder, and decode posts an OcrResult or OcrResultFailure back as a message. handleMessage
 * then gives that result to the activity and requests the next frame, so only one frame is in
 * flight at a time. The state field gates each step: stop and resetState pause and resume the
 * loop, and quitSynchronously ends it before the camera is released.
 */
package pt.impresa.android.expresso.ocr;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.googlecode.tesseract.android.TessBaseAPI;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import pt.impresa.android.expresso.ocr.camera.CameraManager;

/**
 * Starts the camera preview and, in continuous mode, reads one preview frame after another: each
 * frame's capture-frame area is recognised off the main thread and the result is handed to the
 * activity on the main thread before the next frame is asked for.
 */
public final class CaptureActivityHandler extends Handler implements Camera.PreviewCallback {

    private static final String TAG = CaptureActivityHandler.class.getSimpleName();

    /**
     * These are the message codes sent from decode; handleMessage treats every code other than the
     * success one as a failure.
     */
    private static final int OCR_CONTINUOUS_DECODE_SUCCEEDED = 1;
    private static final int OCR_CONTINUOUS_DECODE_FAILED = 2;

    /**
     * PREVIEW shows the camera without reading it. CONTINUOUS reads frames. CONTINUOUS_PAUSED
     * keeps the preview running after stop until resetState. DONE follows quitSynchronously.
     */
    private enum State {
        PREVIEW,
        CONTINUOUS,
        CONTINUOUS_PAUSED,
        DONE
    }

    private final CaptureActivity activity;
    private final CameraManager cameraManager;
    /** Runs the recognitions one at a time. */
    private final ExecutorService decoder = Executors.newSingleThreadExecutor();
    private State state;

    /**
     * Starts the preview on the camera the manager has opened.
     */
    public CaptureActivityHandler(CaptureActivity activity, CameraManager cameraManager,
                                  boolean isContinuousModeActive) {
        // The main looper makes handleMessage run on the main thread, where the activity's views
        // can be touched, whatever thread builds the handler.
        super(Looper.getMainLooper());
        this.activity = activity;
        this.cameraManager = cameraManager;

        cameraManager.startPreview();
        activity.drawViewfinder();

        state = isContinuousModeActive ? State.CONTINUOUS : State.PREVIEW;
        if (state == State.CONTINUOUS) {
            // Only continuous mode starts the loop; in PREVIEW no frame is ever requested.
            cameraManager.requestPreviewFrame(this);
        }
    }

    @Override
    public void handleMessage(Message message) {
        // Results of frames read before a stop are dropped.
        if (state != State.CONTINUOUS) {
            return;
        }
        if (message.what == OCR_CONTINUOUS_DECODE_SUCCEEDED) {
            activity.handleOcrContinuousDecode((OcrResult) message.obj);
        } else {
            activity.handleOcrContinuousDecode((OcrResultFailure) message.obj);
        }
        // The activity may have stopped this handler.
        if (state == State.CONTINUOUS) {
            cameraManager.requestPreviewFrame(this);
        }
    }

    /**
     * Called with each requested preview frame, on the thread that opened the camera.
     */
    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        if (state != State.CONTINUOUS) {
            return;
        }
        // The size and the rect are read here, before the frame is queued, so a later change of
        // the capture frame does not apply to a frame already waiting.
        final Camera.Size size = cameraManager.getPreviewSize();
        final Rect rect = cameraManager.getFramingRectInPreview();
        decoder.execute(new Runnable() {
            @Override
            public void run() {
                decode(data, size.width, size.height, rect);
            }
        });
    }

    /**
     * Reads the grey image (the first width * height bytes of the NV21 frame), within rect when
     * given.
     */
    private void decode(byte[] data, int width, int height, Rect rect) {
        TessBaseAPI baseApi = activity.getBaseApi();
        // The engine reads one byte per pixel and width bytes per row; for a 640 x 480 preview it
        // reads the first 307200 bytes, the luminance plane.
        baseApi.setImage(data, width, height, 1, width);
        if (rect != null) {
            baseApi.setRectangle(rect);
        }
        String text = baseApi.getUTF8Text();
        int meanConfidence = baseApi.meanConfidence();
        // clear frees this frame's image and results in the engine before the next frame is set.
        baseApi.clear();

        // Text that is null or only whitespace counts as no text found.
        if (text == null || text.trim().isEmpty()) {
            obtainMessage(OCR_CONTINUOUS_DECODE_FAILED, new OcrResultFailure()).sendToTarget();
        } else {
            obtainMessage(OCR_CONTINUOUS_DECODE_SUCCEEDED, new OcrResult(text, meanConfidence)).sendToTarget();
        }
    }

    /**
     * Restarts continuous reading after stop().
     */
    public void resetState() {
        if (state == State.CONTINUOUS_PAUSED) {
            state = State.CONTINUOUS;
            cameraManager.requestPreviewFrame(this);
        }
    }

    /**
     * Pauses continuous reading; the preview goes on.
     */
    public void stop() {
        if (state == State.CONTINUOUS) {
            state = State.CONTINUOUS_PAUSED;
        }
        // Passing null removes every pending message, so results already posted are never
        // delivered.
        removeCallbacksAndMessages(null);
    }

    /**
     * Stops the preview and waits up to half a second for a running recognition, so the engine and
     * the camera can be released afterwards.
     */
    public void quitSynchronously() {
        state = State.DONE;
        cameraManager.stopPreview();
        decoder.shutdown();
        try {
            decoder.awaitTermination(500, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Log.w(TAG, "Interrupted while waiting for the recognition to end", e);
        }
        removeCallbacksAndMessages(null);
    }
}
