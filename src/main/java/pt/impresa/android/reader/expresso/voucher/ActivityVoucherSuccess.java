/*
 * Confirmation screen shown after a redeemed voucher. It reads the voucher and redeem mode from
 * the intent's navigate/extra bundle, then shows either an invalid-voucher error or a welcome with
 * the voucher's description, and records analytics. Confirm first tries AutoBackNavigator; only if
 * that does nothing does it fetch issues through IdpService and open the reader on the first
 * published one. setEnabled toggles loadingContainer and buttonConfirm around that request, and
 * subscriptionDetails holds the request so onPause can cancel it.
 */
package pt.impresa.android.reader.expresso.voucher;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import pt.impresa.android.expresso.ActivityNavigator;
import pt.impresa.android.expresso.AutoBackNavigator;
import pt.impresa.android.expresso.BaseObserver;
import pt.impresa.android.expresso.ExpressoActionBar;
import pt.impresa.android.expresso.ExpressoActivity;
import pt.impresa.android.expresso.ExpressoAnalytics;
import pt.impresa.android.expresso.ILog;
import pt.impresa.android.expresso.SharedPreferencesUtils;
import pt.impresa.android.reader.expresso.R;
import pt.impresa.android.reader.expresso.leitor.ActivityReader;
import pt.impresa.android.reader.expresso.leitor.request.IdpService;
import pt.impresa.android.reader.expresso.leitor.request.model.IDPIssue;
import pt.impresa.android.service.voucher.PVoucher;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ActivityVoucherSuccess extends ExpressoActivity {

    private View loadingContainer;
    private Button buttonConfirm;

    private Subscription subscriptionDetails;

    private IdpService serviceIdp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_voucher);

        ExpressoActionBar
                .builder(this)
                .withToolbar((Toolbar) findViewById(R.id.toolbar))
                .withTitleRes(R.string.title_activity_voucher)
                .withTypeface(Typeface.DEFAULT)
                .withDisplayHomeAsUpEnabled(true)
                .withMenuIndicator(R.drawable.ic_action_navigation_arrow_back)
                .setup(getLayoutInflater());

        final ViewGroup container = (ViewGroup) findViewById(R.id.container);

        Bundle extras = getIntent().getExtras();

        final Bundle bundle = extras.getBundle("navigate");
        final Bundle extra = bundle == null ? null : bundle.getBundle("extra");

        // The voucher sits two bundles deep, matching how ActivityVoucherOcr's success path
        // navigates here.
        final PVoucher voucher = extra == null ? null : (PVoucher) extra.getParcelable("voucher");

        ILog.d("voucher/success", "voucher=" + (voucher == null ? "null" : voucher.getDescription()));

        final String username = SharedPreferencesUtils.readString(this, R.string.imp_name);

        ILog.d("voucher/success", "username=" + username);

        // A missing voucher, or a null or blank description (e.g. "  "), shows the error layout.
        // That branch creates no confirm button, so no request can start from it.
        if (voucher == null || voucher.getDescription() == null || voucher.getDescription().trim().isEmpty()) {

            final LayoutInflater inflater = getLayoutInflater();

            container.addView(inflater.inflate(R.layout.fragment_loading_error, container, false));

            final TextView errorMessage = (TextView) container.findViewById(R.id.errorMessage);
            errorMessage.setText("Voucher inválido.");

            ExpressoAnalytics.sendScreenEvent(this, getString(R.string.ga_screen_voucher_error));
        } else {
            // extra is non-null here because the voucher was read from it.
            final String redeemMode = extra.getString("mode");

            // Created only in this branch; latest depends on it.
            this.serviceIdp = new IdpService(this);

            final LayoutInflater inflater = getLayoutInflater();

            container.addView(inflater.inflate(R.layout.fragment_voucher_success, container, false));

            this.loadingContainer = findViewById(R.id.loadingContainer);
            final TextView welcome = (TextView) findViewById(R.id.welcome);
            // The welcome line is hidden when no name is stored; otherwise the name fills the
            // format string.
            if (username == null || username.trim().isEmpty()) {
                welcome.setVisibility(View.GONE);
            }
            else {
                welcome.setText(String.format(getString(R.string.voucher_welcome_username), username));
            }
            final TextView voucherValidity = (TextView) findViewById(R.id.voucherValidity);
            voucherValidity.setText(voucher.getDescription());

            this.buttonConfirm = (Button) findViewById(R.id.actionConfirm);
            this.buttonConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onIssueRedirect();
                }
            });

            // A missing or blank mode is reported as Camera.
            ExpressoAnalytics.sendEvent(this, "Voucher", "Redeem", redeemMode == null || redeemMode.trim().isEmpty() ? ActivityVoucherOcr.RedeemMode.DEFAULT_REDEEM_MODE : redeemMode);
            ExpressoAnalytics.sendScreenEvent(this, getString(R.string.ga_screen_voucher_success));
        }
    }

    @Override
    protected void onPause() {
        // Drops any in-flight issue lookup so its callbacks do not touch this screen after pause,
        // and unlocks the button so the user can confirm again on return.
        if (this.subscriptionDetails != null && !this.subscriptionDetails.isUnsubscribed()) {
            this.subscriptionDetails.unsubscribe();
            setEnabled(true);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        this.serviceIdp = null;
        this.subscriptionDetails = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;

        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    private void onIssueRedirect() {
        ILog.d("voucher/success", "onIssueRedirect() ...");

        // Disabling first stops repeated taps from starting a second navigation or request.
        setEnabled(false);

        // Auto-back navigation takes priority. The latest issue is fetched only when it does not
        // run, and the observer re-enables when that request ends.
        if (!previous()) {
            latest();
        } else {
            // Auto-back handled the navigation, so no request runs and the button is unlocked
            // right away.
            setEnabled(true);
        }
    }

    /**
     * Returns whether AutoBackNavigator performed a navigation.
     */
    private boolean previous() {
        AutoBackNavigator autoBackNavigator = new AutoBackNavigator(this);
        return autoBackNavigator.execute();
    }

    private void setEnabled(boolean enabled) {
        this.loadingContainer.setVisibility(enabled ? View.GONE : View.VISIBLE);
        this.buttonConfirm.setEnabled(enabled);
    }

    private void latest() {
        final String domainCode = getString(R.string.domain_expressodiario);

        // Results switch to the main thread before flatMap, so findLatest also runs on the main
        // thread.
        this.subscriptionDetails = this.serviceIdp.getIssues(domainCode, 2, 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<IDPIssue.IDPIssuesResponse, Observable<IDPIssue>>() {
                    @Override
                    public Observable<IDPIssue> call(IDPIssue.IDPIssuesResponse idpIssues) {
                        // The pick, which may be null, is wrapped as a single emission for the
                        // observer.
                        return Observable.just(findLatest(idpIssues));
                    }

                    // First published issue in the list, or null if none.
                    private IDPIssue findLatest(List<IDPIssue> idpIssues) {
                        IDPIssue result = null;

                        for(IDPIssue idpIssue : idpIssues) {
                            // List order decides the pick. In [unpublished, published A, published
                            // B], A is chosen.
                            if (idpIssue.isPublished()) {
                                result = idpIssue;
                                break;
                            }
                        }

                        return result;
                    }
                })
                .subscribe(new BaseObserver<IDPIssue>() {
                    @Override
                    public void onError(Throwable e) {
                        ILog.e(e.getMessage(), e);
                        // On failure a short toast appears and the button is unlocked for another
                        // try.
                        Toast.makeText(ActivityVoucherSuccess.this, "Erro a obter a última edição", Toast.LENGTH_SHORT).show();
                        setEnabled(true);
                    }

                    @Override
                    public void onNext(IDPIssue latestIssue) {
                        ILog.d("voucher/success", "onIssueRedirect(): " + latestIssue.getAbsoluteUri().toString());

                        final Bundle extra = new Bundle();
                        // The reader receives the issue's domain and absolute URI as its extras.
                        extra.putString("domain", latestIssue.getDomainCode());
                        extra.putString("targetPageUri", latestIssue.getAbsoluteUri().toString());

                        new ActivityNavigator(ActivityVoucherSuccess.this, ActivityReader.class)
                                .setFinishSource(true).setExtra(extra).execute();

                        // Runs after the navigation call; setFinishSource(true) also closes this
                        // screen.
                        setEnabled(true);
                    }
                });
    }
}
