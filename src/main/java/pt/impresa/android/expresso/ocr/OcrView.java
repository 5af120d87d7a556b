/*
 * Draws the overlay over an OCR camera preview: a mask colour everywhere outside a shaded area, a
 * shade colour in the bands between that area and the capture frame, and L-shaped marks at the
 * capture frame corners. Setters only store configuration; drawViewfinder invalidates the view so
 * onDraw repaints with it. Each draw fills in a default capture frame from the view size if none
 * is set, asks the camera manager for a framing box, and draws nothing when it gets null.
 * setCameraManager must therefore be called before the first draw, because onDraw dereferences it.
 */
package pt.impresa.android.expresso.ocr;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import pt.impresa.android.expresso.ocr.camera.CameraManager;

/**
 * Overlay view that darkens the area around the OCR capture frame, shades the preview area
 * and draws the capture frame corners.
 */
public final class OcrView extends View {
    private final Paint paint;
    /**
     * Starts from a resource colour. maskColor and shaderColor start at 0, which is fully
     * transparent, until their override fields are set.
     */
    private int cornerColor;
    private int maskColor;
    private int shaderColor;

    /**
     * Cast to Activity in onDraw, so the view must be created with an Activity context or drawing
     * throws ClassCastException.
     */
    Context context;
    private CameraManager cameraManager;

    /**
     * -1 means no override. A set value is copied into the matching colour field on each draw,
     * which also means a colour whose int value is -1 (opaque white) is treated as unset.
     */
    private int mask = -1;
    private int corner = -1;
    private int shaderC = -1;

    /**
     * With the default of 0, corner marks are empty rects and nothing visible is drawn.
     */
    private int cornerSize = 0;
    private int cornerThickness = 0;

    /**
     * In view coordinates. Null until set or derived on the first draw; once derived it is kept
     * for later draws.
     */
    private Rect captureFrame;
    private Rect shaderFrame;

    private boolean drawCorners = true;

    public OcrView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Initialize these once for performance rather than calling them every time in onDraw().
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Resources resources = getResources();
        cornerColor = resources.getColor(R.color.viewfinder_corners);
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    @Override
    public void onDraw(Canvas canvas) {
        int[] locationOnScreen = new int[2];
        getLocationOnScreen(locationOnScreen);

        if (captureFrame == null) {
            // No frame configured: derive default capture and shader frames from the view bounds; a
            // shader frame already set is kept.
            WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            final int screenWidth = display.getWidth();
            final int screenHeight = display.getHeight();

            int initX = locationOnScreen[0];
            int initY = locationOnScreen[1];

            int endX = initX + getWidth();
            int endY = initY + getHeight();

            // Both expressions reduce to the view's own size, endX - initX = getWidth() and endY -
            // initY = getHeight().
            int canvasW = screenWidth - (screenWidth - endX) - initX;
            int canvasH = screenHeight - (screenHeight - endY) - initY;

            int captureW = (int) (canvasW * 0.6);
            int captureH = (int) (canvasH * 0.2);

            int captureX1 = (int) (canvasW * 0.2);
            int captureX2 = captureX1 + captureW;

            int captureY1 = (int) (canvasH * 0.4);
            int captureY2 = captureY1 + captureH;

            // For a 1000x500 view: width 600 and height 100 at offset (200, 200), giving Rect(200,
            // 200, 800, 300), a band 60% wide and 20% high.
            captureFrame = new Rect(captureX1, captureY1, captureX2, captureY2);

            // Extends the capture frame by a quarter of its width on each side and by 70% of its
            // height above and below; the example above gives Rect(50, 130, 950, 370).
            int shaderX1 = (int) (captureX1 - (captureW * 0.25));
            int shaderX2 = (int) (captureX2 + (captureW * 0.25));

            int shaderY1 = (int) (captureY1 - (captureH * 0.7));
            int shaderY2 = (int) (captureY2 + (captureH * 0.7));

            if (shaderFrame == null) {
                shaderFrame = new Rect(shaderX1, shaderY1, shaderX2, shaderY2);
            }

        }

        int captureX1 = captureFrame.left;
        int captureX2 = captureFrame.right;
        int captureY1 = captureFrame.top;
        int captureY2 = captureFrame.bottom;

        int captureFrameWidth = captureX2 - captureX1;
        int captureFrameHeight = captureY2 - captureY1;

        int actionBarHeight = 0;
        Activity host = (Activity) context;
        if (host instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) host).getSupportActionBar();
            if (actionBar != null) {
                actionBarHeight = actionBar.getHeight();
            }
        }

        // Capture x values are passed in view coordinates, but y values are shifted by the view's
        // top on screen, along with the view's screen bounds and the action bar height. The
        // returned box is only tested for null.
        BoxImage boxImage = cameraManager.getFramingRect(
                captureX1,
                captureX2,
                locationOnScreen[1] + captureY1,
                locationOnScreen[1] + captureY1 + captureFrameHeight,
                locationOnScreen[0],
                locationOnScreen[0] + getWidth(),
                locationOnScreen[1],
                locationOnScreen[1] + getHeight(),
                actionBarHeight
        );

        // When a box is returned, the drawn frame is the capture frame itself, not the box's
        // rectangle.
        Rect frame = boxImage != null ? captureFrame : null;

        if (frame == null) {
            return;
        }

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // Overrides are copied in on every draw, so a setter takes effect at the next invalidate
        // without further work.
        if (mask != -1) {
            maskColor = mask;
        }

        if (corner != -1) {
            cornerColor = corner;
        }

        if (shaderC != -1) {
            shaderColor = shaderC;
        }

        paint.setColor(shaderColor);

        int rectTop = frame.top;
        int rectLeft = frame.left;
        int rectRight = frame.right;
        int rectBot = frame.bottom;


        // Shading is drawn only when a shaded area is set and fully contains the capture frame.
        // Each band fills the gap on one side, and the rect edges grow to the shaded bounds so the
        // mask below leaves those bands uncovered.
        if (shaderFrame != null && shaderFrame.contains(frame)) {
            // With frame (200,200,800,300) and shade (50,130,950,370) this draws
            // (50,130)-(950,200), then left (50,200)-(200,300), right (800,200)-(950,300) and
            // bottom (50,300)-(950,370), and moves the mask edges out to 130, 50, 950, 370. A
            // frame edge on the canvas border gets no band on that side.
            if (frame.top != 0 && frame.top > shaderFrame.top) {
                canvas.drawRect(shaderFrame.left, shaderFrame.top, shaderFrame.right, frame.top, paint);
                rectTop = shaderFrame.top;
            }

            if (frame.left != 0 && frame.left > shaderFrame.left) {
                canvas.drawRect(shaderFrame.left, frame.top, frame.left, frame.bottom, paint);
                rectLeft = shaderFrame.left;
            }


            if (frame.right != width && frame.right < shaderFrame.right) {
                canvas.drawRect(frame.right, frame.top, shaderFrame.right, frame.bottom, paint);
                rectRight = shaderFrame.right;
            }

            if (frame.bottom != height && frame.bottom < shaderFrame.bottom) {
                canvas.drawRect(shaderFrame.left, frame.bottom, shaderFrame.right, shaderFrame.bottom, paint);
                rectBot = shaderFrame.bottom;
            }
        }

        // Draw the exterior (i.e. outside the shaded area) darkened
        paint.setColor(maskColor);
        // Four rects around the rectTop/rectLeft/rectRight/rectBot box: full-width strips above
        // and below and side strips between them. With no shading that box is the capture frame,
        // so the mask surrounds it directly.
        canvas.drawRect(0, 0, width, rectTop, paint);
        canvas.drawRect(0, rectTop, rectLeft, rectBot, paint);
        canvas.drawRect(rectRight, rectTop, width, rectBot, paint);
        canvas.drawRect(0, rectBot, width, height, paint);

        if (drawCorners) {
            paint.setColor(cornerColor);
            // Each corner is two rects, one cornerSize long and cornerThickness thick along each
            // edge; with size 20 and thickness 5 the top-left is (200,200)-(220,205) and
            // (200,200)-(205,220).
            canvas.drawRect(frame.left, frame.top, frame.left + cornerSize, frame.top + cornerThickness, paint);
            canvas.drawRect(frame.left, frame.top, frame.left + cornerThickness, frame.top + cornerSize, paint);

            canvas.drawRect(frame.right - cornerSize, frame.top, frame.right, frame.top + cornerThickness, paint);
            canvas.drawRect(frame.right - cornerThickness, frame.top, frame.right, frame.top + cornerSize, paint);

            canvas.drawRect(frame.left, frame.bottom - cornerSize, frame.left + cornerThickness, frame.bottom, paint);
            canvas.drawRect(frame.left, frame.bottom - cornerThickness, frame.left + cornerSize, frame.bottom, paint);

            canvas.drawRect(frame.right - cornerSize, frame.bottom - cornerThickness, frame.right, frame.bottom, paint);
            canvas.drawRect(frame.right - cornerThickness, frame.bottom - cornerSize, frame.right, frame.bottom, paint);
        }

    }


    public void drawViewfinder() {
        // Only schedules a redraw; onDraw runs later on the UI thread.
        invalidate();
    }


    public void setDrawCorners(boolean drawCorners) {
        this.drawCorners = drawCorners;
    }

    public void setCornerColor(int corner) {
        this.corner = corner;
    }

    public void setMaskColor(int mask) {
        this.mask = mask;
    }

    public void setShaderColor(int shaderC) {
        this.shaderC = shaderC;
    }

    public void setCornerSize(int cornerSize) {
        this.cornerSize = cornerSize;
    }

    public void setCornerThickness(int cornerThickness) {
        this.cornerThickness = cornerThickness;
    }

    /**
     * Null makes the next draw derive the default frame; a rect given here is used as is, in view
     * coordinates.
     */
    public void setCaptureFrame(Rect captureFrame) {
        this.captureFrame = captureFrame;
    }

    /**
     * Bands are drawn only when this rect fully contains the capture frame; a null value is
     * replaced by the default only when the capture frame is derived.
     */
    public void setShaderFrame(Rect shaderFrame) {
        this.shaderFrame = shaderFrame;
    }
}
