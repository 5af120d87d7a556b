package pt.impresa.android.expresso.ocr;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.SurfaceHolder;

import com.googlecode.tesseract.android.TessBaseAPI;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import pt.impresa.android.expresso.ocr.camera.CameraManager;

/**
 * The CaptureActivity. This class is designed to handle all the customization for OCR
 */
public abstract class CaptureActivity extends AppCompatActivity implements
        SurfaceHolder.Callback {

    private static final String TAG = CaptureActivity.class.getSimpleName();

    protected CaptureActivityHandler handler;
    /**
     * Overwritten by retrievePreferences on every init().
     */
    protected int pageSegmentationMode = TessBaseAPI.PageSegMode.PSM_AUTO_OSD;
    protected boolean isEngineReady;
    protected boolean isPaused;
    protected boolean hasSurface;
    private boolean isContinuousModeActive; // Whether OCR runs continuously on preview frames
    private String sourceLanguageReadable; // Language name, for example, "English"
    private String sourceLanguageCodeOcr; // Language code used by OCR engine
    private String characterBlacklist;
    private String characterWhitelist;
    private int MY_PERMISSIONS_REQUEST_CAMERA = 0;

    /**
     * These statics are shared by every instance and overwritten on each init(); blurRadius falls
     * back to 4 there too.
     */
    public static boolean isDebugActive = false;

    public static String bitmapDir = "";

    public static int blurRadius = 4;

    public static final String KEY_AUTO_FOCUS = "preferences_auto_focus";
    public static final String KEY_DISABLE_CONTINUOUS_FOCUS = "preferences_disable_continuous_focus";
    public static final String KEY_TOGGLE_LIGHT = "preference_toggle_light";

    private OcrView ocrView;
    public TessBaseAPI baseApi; // Java interface for the Tesseract OCR engine
    private int ocrEngineMode = TessBaseAPI.OEM_TESSERACT_ONLY;
    public CameraManager cameraManager;

    public SurfaceHolder surfaceHolder;



    public Handler getHandler() {
        return handler;
    }

    public TessBaseAPI getBaseApi() {
        return baseApi;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    public abstract void handleOcrContinuousDecode(OcrResultFailure fail);

    public abstract void handleOcrContinuousDecode(OcrResult res);

    public abstract void drawViewfinder();

    /**
     * Method to start or restart recognition. Used after taking a picture, returning from settings,
     * or pausing and resuming the activity.
     */
    public void resumeOCR() {
        Log.d(TAG, "resumeOCR()");

        // This method is called when Tesseract has already been successfully initialized, so set
        // isEngineReady = true here.
        isEngineReady = true;

        isPaused = false;

        if (handler != null) {
            handler.resetState();
        }
        // Reapplies the modes and character lists stored by retrievePreferences; baseApi is null
        // until initOcrEngine has created it.
        if (baseApi != null) {
            baseApi.setPageSegMode(pageSegmentationMode);
            baseApi.setVariable(TessBaseAPI.VAR_CHAR_BLACKLIST, characterBlacklist);
            baseApi.setVariable(TessBaseAPI.VAR_CHAR_WHITELIST, characterWhitelist);
        }

        if (hasSurface) {
            // The activity was paused but not stopped, so the surface still exists. Therefore
            // surfaceCreated() won't be called, so init the camera here.
            initCamera(surfaceHolder, ocrView);
        }
    }


    /**
     * Throws IllegalStateException without a surface holder. Camera failures are only logged, and
     * handler then keeps its previous value.
     */
    public void initCamera(SurfaceHolder surfaceHolder, OcrView ocrView) {
        Log.d(TAG, "initCamera()");
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        try {
            // Open and initialize the camera
            cameraManager.openDriver(surfaceHolder, ocrView);
            // Creating the handler starts the preview, which can also throw a
            // RuntimeException.
            handler = new CaptureActivityHandler(this, cameraManager, isContinuousModeActive);
        } catch (IOException ioe) {
            Log.e("Error", "Could not initialize camera. Please try restarting device.", ioe);
        } catch (RuntimeException e) {
            Log.e("Error", "Could not initialize camera. Please try restarting device.", e);
        }
    }

    public void stopHandler() {
        if (handler != null) {
            handler.stop();
        }
    }

    /**
     * Every config key is optional and falls back to a default. Present values must have the
     * expected type (String, Boolean, Integer or Rect), or the cast throws ClassCastException.
     */
    public void init(OcrView ocrView, Hashtable<String, Object> config) {
        this.ocrView = ocrView;

        String tessBlackList = "";
        if (config != null && config.get("tesseractCharBlackList") != null) {
            tessBlackList = (String) config.get("tesseractCharBlackList");
        }

        // Default whitelist: digits and uppercase Latin letters only.
        String tessWhiteList = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        if (config != null && config.get("tesseractCharWhiteList") != null) {
            tessWhiteList = (String) config.get("tesseractCharWhiteList");
        }

        String tessLanguage = "eng";
        if (config != null && config.get("tesseractLanguage") != null) {
            tessLanguage = (String) config.get("tesseractLanguage");
        }

        // Must run before the engine is created or resumed, since both read the fields it sets.
        retrievePreferences(tessBlackList, tessWhiteList, tessLanguage);

        isDebugActive = (config != null && config.get("isDebug") != null) ? (Boolean) config.get("isDebug") : false;

        blurRadius = (config != null && config.get("blurRadius") != null) ? (Integer) config.get("blurRadius") : 4;

        // Needs mounted, writable external storage; getStorageDirectory returns null otherwise, and
        // then bitmapDir stays "", which names no folder to clear.
        File storageRoot = getStorageDirectory();
        bitmapDir = storageRoot == null ? "" : storageRoot.toString() + "/frames";

        // Clear frames left over from a previous session
        File dir = new File(bitmapDir);
        // Removes the folder itself along with everything under it.
        if (dir.exists()) {
            deleteDirectory(dir);
        }

        // Only the first init() on this activity creates an engine; later calls keep baseApi and
        // just reapply the settings.
        boolean doNewInit = (baseApi == null);
        if (doNewInit) {
            // Initialize the OCR engine
            File storageDirectory = getStorageDirectory();
            if (storageDirectory != null) {
                initOcrEngine(storageDirectory, sourceLanguageCodeOcr, sourceLanguageReadable);
            }
        } else {
            // Resume OCR engine
            resumeOCR();
        }



        // A null capture frame makes OcrView derive it from its own size on first draw, and the
        // shaded preview frame too when none is supplied. Without a preview frame nothing is
        // shaded.
        ocrView.setCaptureFrame((config != null && config.get("captureFrame") != null) ? (Rect) config.get("captureFrame") : null);
        ocrView.setShaderFrame((config != null && config.get("previewFrame") != null) ? (Rect) config.get("previewFrame") : null);
        ocrView.setMaskColor((config != null && config.get("maskColor") != null) ? (Integer) config.get("maskColor") : getResources().getColor(R.color.viewfinder_mask));
        ocrView.setShaderColor((config != null && config.get("previewShadeColor") != null) ? (Integer) config.get("previewShadeColor") : getResources().getColor(R.color.shader_mask));
        ocrView.setDrawCorners((config != null && config.get("showCaptureFrame") != null) ? (Boolean) config.get("showCaptureFrame") : true);
        ocrView.setCornerColor((config != null && config.get("captureFrameColor") != null) ? (Integer) config.get("captureFrameColor") : getResources().getColor(R.color.viewfinder_corners));
        ocrView.setCornerSize((config != null && config.get("captureFrameSize") != null) ? (Integer) config.get("captureFrameSize") : 20);
        ocrView.setCornerThickness((config != null && config.get("captureFrameThickness") != null) ? (Integer) config.get("captureFrameThickness") : 5);
    }

    /** Finds the location on external storage where files can be saved. */
    private File getStorageDirectory() {
        String state = null;
        try {
            state = Environment.getExternalStorageState();
        } catch (RuntimeException e) {
            Log.e(TAG, "Is the SD card visible?", e);
        }

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // We can read and write the media
            try {
                return getExternalFilesDir(Environment.MEDIA_MOUNTED);
            } catch (NullPointerException e) {
                Log.e(TAG, "External storage is unavailable", e);
            }
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            Log.e(TAG, "External storage is read-only");
        } else {
            // Something else is wrong. It may be one of many other states, but all we need
            // to know is we can neither read nor write
            Log.e(TAG, "External storage is unavailable");
        }
        // Null whenever storage is not mounted read-write or the files directory cannot be
        // obtained.
        return null;
    }

    /**
     * Initializes the TessBaseAPI engine by starting an OcrInitAsyncTask.
     *
     * @param storageRoot       Path to location of the tessdata directory to use
     * @param languageCode      Three-letter ISO 639-3 language code for OCR
     * @param languageName      Name of the language for OCR, for example, "English"
     */
    private void initOcrEngine(File storageRoot, String languageCode, String languageName) {
        // Stays false while the engine loads in the background; resumeOCR sets it back to true.
        isEngineReady = false;

        // Stops the current handler synchronously before a new engine instance replaces baseApi.
        if (handler != null) {
            handler.quitSynchronously();
        }

        baseApi = new TessBaseAPI();

        OcrInitAsyncTask initTask = new OcrInitAsyncTask(this, baseApi, languageCode, languageName,
                ocrEngineMode);
        // The storage root is passed as the location of the tessdata directory.
        initTask.execute(storageRoot.toString());

    }

    /**
     * Stores the OCR settings passed in from the configuration.
     */
    private void retrievePreferences(String blackList, String whiteList, String language) {
        // Only the language and character lists come from config; continuous mode, segmentation
        // and engine mode are fixed.
        sourceLanguageCodeOcr = language;
        isContinuousModeActive = true;
        pageSegmentationMode = TessBaseAPI.PageSegMode.PSM_AUTO_OSD;
        ocrEngineMode = TessBaseAPI.OEM_TESSERACT_ONLY;
        characterBlacklist = blackList;
        characterWhitelist = whiteList;
    }

    /**
     * Deletes recursively and returns whether path itself was removed. Failed child deletions are
     * ignored, so a directory still holding files returns false. When listFiles gives null, true
     * is returned and path is left as is.
     */
    public boolean deleteDirectory(File path) {
        if( path.exists() ) {
            File[] files = path.listFiles();
            if (files == null) {
                return true;
            }
            for(int i=0; i<files.length; i++) {
                if(files[i].isDirectory()) {
                    deleteDirectory(files[i]);
                }
                else {
                    files[i].delete();
                }
            }
        }
        return( path.delete() );
    }
}
