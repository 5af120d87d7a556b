/*
 * Owns the one Camera object from openDriver to closeDriver; the preview and frame requests need
 * it open, and previewing guards against starting or stopping the preview twice. getFramingRect is
 * called from OcrView draws: it converts the on-screen capture frame into preview pixels and
 * stores the result. CaptureActivityHandler reads that stored rect and getPreviewSize for each
 * frame it recognises.
 */
package pt.impresa.android.expresso.ocr.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

import pt.impresa.android.expresso.ocr.BoxImage;
import pt.impresa.android.expresso.ocr.OcrView;

/**
 * Opens and closes the camera, runs its preview, hands out one preview frame at a time and maps
 * the capture frame shown by OcrView onto the preview frames.
 */
public class CameraManager {

    private Camera camera;
    private Camera.Size previewSize;
    private boolean previewing;
    /** Set by getFramingRect on each OcrView draw and read by the decoding thread. */
    private volatile Rect framingRectInPreview;

    /**
     * The surface holder is handed again to openDriver, so neither argument is kept.
     */
    public CameraManager(Context context, SurfaceHolder surfaceHolder) {
    }

    /**
     * Opens the back-facing camera, if not open yet, and shows its preview on the holder's surface.
     * The capture frame comes later from the OcrView's draws through getFramingRect.
     */
    public void openDriver(SurfaceHolder holder, OcrView ocrView) throws IOException {
        if (camera == null) {
            // Camera.open opens the first back-facing camera and returns null when there is none.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("No back-facing camera");
            }
        }
        camera.setPreviewDisplay(holder);
        // The preview size is read once the display is set, and kept until closeDriver.
        previewSize = camera.getParameters().getPreviewSize();
    }

    /**
     * Releases the camera; does nothing when it is not open.
     */
    public void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            previewSize = null;
            previewing = false;
            framingRectInPreview = null;
        }
    }

    public void startPreview() {
        if (!previewing) {
            // The camera must already be open, so openDriver has to run first.
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (previewing) {
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * Hands the next preview frame (NV21, sized as getPreviewSize) to the callback, once.
     */
    public void requestPreviewFrame(Camera.PreviewCallback callback) {
        // The callback is one-shot and gets a single frame, so each further frame needs another
        // call, which CaptureActivityHandler makes after each result.
        camera.setOneShotPreviewCallback(callback);
    }

    public Camera.Size getPreviewSize() {
        return previewSize;
    }

    /**
     * The capture frame in preview frame pixels, or null while OcrView has not reported one that
     * lies on the preview.
     */
    public Rect getFramingRectInPreview() {
        return framingRectInPreview;
    }

    /**
     * Maps the capture frame onto the preview frame, scaling the overlay view's area to the whole
     * preview. The x values are relative to the view, the y values and the view bounds are screen
     * coordinates.
     *
     * @return the capture frame in preview pixels, or null when the camera is not open or the frame
     * lies outside the preview
     */
    public BoxImage getFramingRect(int left, int right, int top, int bottom,
                                   int viewLeft, int viewRight, int viewTop, int viewBottom,
                                   int actionBarHeight) {
        if (previewSize == null) {
            return null;
        }
        int viewWidth = viewRight - viewLeft;
        int viewHeight = viewBottom - viewTop;
        // For example, a 640 x 480 preview, a view 1080 wide running from y 100 to 1900, and a
        // frame with left 108, right 972, top 1000 and bottom 1360 give Rect(64, 240, 576, 336).
        // Integer division truncates, and the view must have a non-zero width and height.
        Rect box = new Rect(left * previewSize.width / viewWidth,
                (top - viewTop) * previewSize.height / viewHeight,
                right * previewSize.width / viewWidth,
                (bottom - viewTop) * previewSize.height / viewHeight);
        // Only the part on the preview can be read.
        framingRectInPreview = box.intersect(0, 0, previewSize.width, previewSize.height) ? box : null;
        // intersect clipped box in place to the preview, so the stored rect lies wholly inside it;
        // when they do not overlap, null is stored and returned.
        if (framingRectInPreview == null) {
            return null;
        }

        BoxImage boxImage = new BoxImage();
        boxImage.setBox(box);
        boxImage.setActionBarHeight(actionBarHeight);
        return boxImage;
    }
}
