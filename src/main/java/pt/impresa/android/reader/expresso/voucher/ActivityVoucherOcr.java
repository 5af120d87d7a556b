/*
 * Camera-based voucher entry screen. It runs continuous OCR over a capture frame and fills a
 * five-character code field, then redeems the typed or scanned code through VoucherService and
 * opens the success screen. onCreate wires the views and camera manager. onResume checks camera
 * permission and calls init only once access is granted; init builds the frame config and hands it
 * to CaptureActivity. OCR results reach handleOcrContinuousDecode, which uses allowAutoUpdate and
 * lastMeanConfidence as shared state to decide whether to overwrite the field, and reset restores
 * both. The confirm button calls handle, whose observer routes to onPurchaseSuccess or
 * onPurchaseError and re-enables the controls.
 */
package pt.impresa.android.reader.expresso.voucher;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Hashtable;

import pt.impresa.android.expresso.ActivityNavigator;
import pt.impresa.android.expresso.AutoBackNavigator;
import pt.impresa.android.expresso.BaseObserver;
import pt.impresa.android.expresso.ExpressoActionBar;
import pt.impresa.android.expresso.ExpressoAnalytics;
import pt.impresa.android.expresso.ILog;
import pt.impresa.android.expresso.SharedPreferencesUtils;
import pt.impresa.android.expresso.ocr.CaptureActivity;
import pt.impresa.android.expresso.ocr.OcrResult;
import pt.impresa.android.expresso.ocr.OcrResultFailure;
import pt.impresa.android.expresso.ocr.OcrView;
import pt.impresa.android.expresso.ocr.camera.CameraManager;
import pt.impresa.android.reader.expresso.R;
import pt.impresa.android.service.VoucherService;
import pt.impresa.android.service.voucher.PurchaseRequest;
import pt.impresa.android.service.voucher.PurchaseResponse;

import retrofit.Response;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ActivityVoucherOcr extends CaptureActivity {

    private static final String TAG = ActivityVoucherOcr.class.getSimpleName();
    /**
     * Starting threshold for auto-fill: a result needs a mean confidence strictly above 59, so 60
     * is the lowest that is accepted.
     */
    private static final int MINIMUM_MEAN_CONFIDENCE = 59;
    /**
     * Raised to each accepted result's confidence, so later readings must beat the best one so
     * far. reset returns it to the minimum.
     */
    private int lastMeanConfidence = MINIMUM_MEAN_CONFIDENCE;
    /**
     * Once false, OCR stops overwriting the code. onPurchaseSuccess also reads it to report the
     * redeem mode as camera or manual.
     */
    private boolean allowAutoUpdate = true;

    private InputMethodManager inputMethodManager;

    private OcrView ocrView;

    private VoucherService serviceVoucher;

    protected Vibrator vibrator;

    private EditText codeView;
    private Button actionConfirm;
    private View loadingContainer;
    private View ocrContainer;
    private View label;
    private TextView manualCodeView;
    /**
     * Limits the permission explanation dialog to once per activity instance, even though onResume
     * runs on every return to the screen.
     */
    private boolean rationaleShown = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_voucher);

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        ExpressoActionBar
                .builder(this)
                .withToolbar((Toolbar) findViewById(R.id.toolbar))
                .withTitleRes(R.string.title_activity_voucher)
                .withTypeface(Typeface.DEFAULT)
                .withDisplayHomeAsUpEnabled(true)
                .withMenuIndicator(R.drawable.ic_action_navigation_arrow_back)
                .setup(getLayoutInflater());

        serviceVoucher = new VoucherService(this);

        final ViewGroup container = (ViewGroup) findViewById(R.id.container);
        final LayoutInflater inflater = getLayoutInflater();
        container.addView(inflater.inflate(R.layout.fragment_voucher_ocr, container, false));

        this.loadingContainer = findViewById(R.id.loadingContainer);
        this.label = findViewById(R.id.label);
        this.ocrContainer = findViewById(R.id.ocrContainer);
        this.codeView = (EditText) findViewById(R.id.code);
        this.codeView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The AND can only turn true into false. Losing focus clears the flag and gaining
                // focus leaves it unchanged, so auto-fill stays off until reset.
                allowAutoUpdate &= hasFocus;
                ILog.d("voucher", "stopping auto code update.");
            }
        });
        this.actionConfirm = (Button) findViewById(R.id.actionConfirm);
        this.actionConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                displayKeyboard(false);
                // Submits whatever the field holds, OCR-filled or typed. No length check happens
                // here.
                handle(codeView.getText().toString());
            }
        });

        this.manualCodeView = (TextView) findViewById(R.id.manualCode);
        this.manualCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focus moves to the field before the keyboard toggles, so typed input lands in
                // the code field.
                codeView.requestFocus();
                displayKeyboard(true);
            }
        });

        ocrView = (OcrView) findViewById(R.id.ocr_view);

        //
        // What follows is required by the CaptureActivity

        // Initialize these to null since camera is not yet open.
        handler = null;
        // Set true by surfaceCreated and false by surfaceDestroyed. onResume and onPause use it to
        // decide whether to add or remove the surface callback.
        hasSurface = false;

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        surfaceHolder = surfaceView.getHolder();

        // Bound to this preview surface holder. onPause closes its driver.
        cameraManager = new CameraManager(getApplication(), surfaceHolder);

        ocrView.setCameraManager(cameraManager);

        // While false, surfaceCreated does not start the camera. initCamera runs there only once
        // this flag is true.
        isEngineReady = false;

        ExpressoAnalytics.sendScreenEvent(this, getString(R.string.ga_screen_voucher));
    }

    /**
     * Called only after camera permission is granted, either from onResume or from
     * onRequestPermissionsResult. It shows the scanning views and passes the character whitelist
     * and both frames to CaptureActivity's init along with the view.
     */
    private void init() {
        this.label.setVisibility(View.VISIBLE);
        this.ocrContainer.setVisibility(View.VISIBLE);

        Hashtable<String, Object> config = new Hashtable<>();
        // Limits the characters Tesseract may report to these 24.
        config.put("tesseractCharWhiteList", "025679ABCEFIJKLMNPQRTUVX");

        // Preview frame starts at the OCR view and spans the screen width and 40% of its height.
        // OcrView draws both frames in its own coordinates, so they are given relative to it.
        int[] ocrViewXY = new int[2];
        ocrView.getLocationOnScreen(ocrViewXY);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int left = ocrViewXY[0];
        int top = ocrViewXY[1];
        // Example: an OCR view at screen position (0, 240) on a 1080x1920 display gives right 1080
        // and bottom 240 + 768 = 1008.
        int right = left + metrics.widthPixels;
        int bottom = top + (int) (metrics.heightPixels * 0.4f);

        // Subtracting left and top cancels the view's offset, so the frame is always widthPixels
        // by 40% of heightPixels, anchored at (0, 0).
        Rect previewFrame = new Rect(0, 0, right - left, bottom - top);
        // The capture frame is centred on the preview frame, half its width and a quarter of its
        // height. Continuing the example: preview frame (0, 0, 1080, 768), centre (540, 384), size
        // 540x192, frame (270, 288, 810, 480).
        int previewCenterX = previewFrame.centerX();
        int previewCenterY = previewFrame.centerY();
        int captureFrameWidth = (int) (0.5 * previewFrame.width());
        int captureFrameHeight = (int) (0.25 * previewFrame.height());
        // Halving uses integer division, so an odd size loses a pixel. For example, width 541
        // gives a half-width of 270 on each side, spanning 540.
        Rect captureFrame = new Rect(previewCenterX - (captureFrameWidth / 2),
                previewCenterY - (captureFrameHeight / 2),
                previewCenterX + (captureFrameWidth / 2),
                previewCenterY + (captureFrameHeight / 2));

        config.put("previewFrame", previewFrame);
        config.put("captureFrame", captureFrame);

        init(ocrView, config);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Notify again that capture should occur.
        if (!hasSurface) {
            // Pairs with onPause, which removes this callback under the same no-surface condition.
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        // Runs on every resume, so auto-fill restarts at the minimum threshold even if the field
        // lost focus before the pause.
        reset();

        // Checked on every resume. With permission, init runs; without it, the user sees either
        // the rationale dialog or the system request.
        int hasCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

        if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                if(!rationaleShown) {
                    rationaleShown = true;
                    new AlertDialog.Builder(this)
                            .setTitle("Permissão")
                            .setMessage("Para uma melhor experiencia, deverá autorizar a utilização da camera.")
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Request code 1 is what onRequestPermissionsResult matches.
                                    // VIBRATE is requested together with CAMERA.
                                    ActivityCompat.requestPermissions(ActivityVoucherOcr.this,
                                            new String[]{Manifest.permission.CAMERA, Manifest.permission.VIBRATE}, 1);
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[] {Manifest.permission.CAMERA, Manifest.permission.VIBRATE}, 1);
            }
        } else {
            init();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // Only the first entry, CAMERA, decides the outcome. An empty result array, as for
                // a cancelled request, counts as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    init();
                } else {
                    // On denial the scanning views are hidden, leaving manual entry through the
                    // code field.
                    label.setVisibility(View.GONE);
                    ocrContainer.setVisibility(View.GONE);
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onPause() {
        // Stops the decode handler before the camera driver below is closed.
        if (handler != null) {
            handler.quitSynchronously();
        }

        // Close the Ocr data source.
        cameraManager.closeDriver();

        // Removes the callback only when no surface exists, mirroring the registration in
        // onResume.
        if (!hasSurface) {
            SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceHolder.removeCallback(this);
        }

        displayKeyboard(false);

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Ends the OCR engine. The value is null when the engine was never created.
        if (baseApi != null) {
            baseApi.end();
        }
        serviceVoucher = null;

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // We give priority to auto back navigator. If it doesn't execute then we let super.onBackPressed()
        // decide.
        AutoBackNavigator autoBackNavigator = new AutoBackNavigator(this);
        boolean isExecuted = autoBackNavigator.execute();
        if (!isExecuted) {
            super.onBackPressed();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        ILog.d(TAG, "surfaceCreated()");

        if (holder == null) {
            ILog.e(TAG, "surfaceCreated gave us a null surface");
        }

        // Only initialize the camera if the Ocr engine is ready to go.
        if (!hasSurface && isEngineReady) {
            ILog.d(TAG, "surfaceCreated(): calling initCamera()...");
            // The camera starts only on the first surface creation after there was no surface, and
            // only with the engine ready.
            initCamera(holder, ocrView);
        }

        // Set even when the camera was not started, so a later surfaceCreated call will not start
        // it either.
        hasSurface = true;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * ViewfinderView interface implementation
     */
    @Override
    public void drawViewfinder() {
        ocrView.drawViewfinder();
    }

    /**
     * CaptureActivity interface implementation
     */
    @Override
    public void handleOcrContinuousDecode(OcrResult ocrResult) {
        // Nothing happens for a null result or once auto-fill has been turned off.
        if (ocrResult != null && allowAutoUpdate) {

            ILog.d(TAG + "/success", "result=" + ocrResult.getText() + ", meanConfidence=" + ocrResult.getMeanConfidence() + ", lastMeanConfidence=" + lastMeanConfidence);

            // The comparison is strict. With the threshold at 59, a reading of 60 passes and 59
            // fails; after 72 is accepted, only readings above 72 pass.
            if (ocrResult.getMeanConfidence() > lastMeanConfidence) {

                String result = ocrResult.getText();
                // Strips all whitespace, including inner spaces. For example, " AB 12C\n" becomes
                // "AB12C".
                result = result.trim().replaceAll("\\s", "");

                // Needs exactly five characters that differ, ignoring case, from the field.
                // "ab12c" against a field holding "AB12C" is skipped, so the threshold does not
                // rise and the phone does not vibrate.
                if (result.length() == 5 && !result.equalsIgnoreCase(codeView.getText().toString())) {
                    // The threshold rises only when the text is actually written.
                    lastMeanConfidence = ocrResult.getMeanConfidence();
                    codeView.setText(result);

                    // A 300 ms vibration signals a new auto-filled code.
                    vibrator.vibrate(300);
                }
            }
        }
    }

    @Override
    public void handleOcrContinuousDecode(OcrResultFailure ocrResultFailure) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;

        int id = item.getItemId();

        // The toolbar's home arrow behaves like the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * false shows the loading overlay and disables confirm and the manual-entry link; true
     * reverses both.
     */
    private void setEnabled(boolean enabled) {
        this.loadingContainer.setVisibility(enabled ? View.GONE : View.VISIBLE);
        this.actionConfirm.setEnabled(enabled);
        this.manualCodeView.setEnabled(enabled);
    }

    /**
     * Builds a PurchaseRequest from the stored user id, the domain string, a fixed campaign code
     * and the given code. The observer always re-enables the controls afterwards.
     */
    private void handle(String voucherCode) {
        ILog.d("voucher/handle", "voucherCode=" + voucherCode);
        setEnabled(false);

        PurchaseRequest purchaseRequest = new PurchaseRequest();
        purchaseRequest.setUserId(SharedPreferencesUtils.readString(this, R.string.imp_uuid));
        purchaseRequest.setDomainCode(getString(R.string.domain_expresso));
        purchaseRequest.setCampaignCode("vouchersGA");
        purchaseRequest.setVoucherCode(voucherCode);

        // The request runs on the IO scheduler and callbacks arrive on the main thread, so the
        // view changes in the observer are made on the UI thread.
        serviceVoucher.redeem(purchaseRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Response<PurchaseResponse>>() {
                    @Override
                    public void onError(Throwable e) {
                        ILog.e(e.getMessage(), e);
                        onPurchaseError(e.getMessage());
                        setEnabled(true);
                    }

                    @Override
                    public void onNext(Response<PurchaseResponse> response) {
                        ILog.d("voucher/handle", "next: response=" + (response == null ? "null" : response.toString()));
                        // A null response or a non-success status shows the body's error text when
                        // there is a body. Otherwise a fixed Portuguese message is shown.
                        PurchaseResponse purchaseResponse = response == null ? null : response.body();
                        if (response != null && response.isSuccess()) {
                            onPurchaseSuccess(purchaseResponse);
                        } else {
                            onPurchaseError(purchaseResponse == null ? "Erro no redeem do voucher. Tente de novo mais tarde."
                                    : purchaseResponse.getError());
                        }
                        // Controls are re-enabled on success as well, after the navigation call.
                        setEnabled(true);
                    }
                });
    }

    private void reset() {
        this.allowAutoUpdate = true;
        this.lastMeanConfidence = MINIMUM_MEAN_CONFIDENCE;
    }

    private void onPurchaseError(String errorMessage) {

        // Re-arms auto-fill and the threshold so scanning can fill the field again after a failed
        // redeem.
        reset();

        new AlertDialog.Builder(this)
                .setTitle("Erro")
                .setMessage(errorMessage)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    // The listener is empty, so the button only dismisses the dialog.
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    private void onPurchaseSuccess(PurchaseResponse purchaseResponse) {
        // Any missing level in extras, navigate or extra leaves domain and targetPageUri null, and
        // null values are still put into the bundle below.
        Bundle extras = getIntent().getExtras();

        final Bundle bundle = extras == null ? null : extras.getBundle("navigate");
        final Bundle extra = bundle == null ? null : bundle.getBundle("extra");

        final String domain = extra == null ? null : extra.getString("domain");
        final String targetPageUri = extra == null ? null : extra.getString("targetPageUri");

        final Bundle onPurchaseExtra = new Bundle();
        onPurchaseExtra.putParcelable("voucher", purchaseResponse.getVoucher());
        onPurchaseExtra.putString("domain", domain);
        onPurchaseExtra.putString("targetPageUri", targetPageUri);
        // Reported as camera while auto-fill is still allowed, meaning the field has not lost
        // focus since the last reset.
        onPurchaseExtra.putString("mode", this.allowAutoUpdate ? RedeemMode.CAMERA : RedeemMode.MANUAL);

        // ActivityVoucherSuccess reads the voucher and mode under navigate/extra in its intent
        // extras. setFinishSource(true) closes this screen.
        new ActivityNavigator(ActivityVoucherOcr.this, ActivityVoucherSuccess.class)
                .setExtra(onPurchaseExtra)
                .setFinishSource(true)
                .execute();
    }

    private void displayKeyboard(boolean display) {

        if (display) {
            // SHOW_FORCED with the toggle call shows the keyboard if hidden, or hides it if shown.
            inputMethodManager.toggleSoftInputFromWindow(this.codeView.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
        }
        else {
            inputMethodManager.hideSoftInputFromWindow(this.codeView.getApplicationWindowToken(), 0);
        }
    }

    /**
     * String values used as the analytics label for a redeem. The success screen uses the default
     * when no mode arrives.
     */
    public interface RedeemMode {
        String MANUAL = "Manual";
        String CAMERA = "Camera";

        String DEFAULT_REDEEM_MODE = CAMERA;
    }
}
