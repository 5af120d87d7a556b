/*
 * Redeems a fixed voucher for the current user through VoucherService and stores a preference flag
 * once it succeeds, so a later run finds the flag set and sends nothing. When run gets past its
 * guard and finds the flag unset, it builds a PurchaseRequest, sends it on an IO thread and
 * handles the reply on the main thread. A successful response stores the flag, sends an analytics
 * event and calls the optional callback's onSuccess. A failure or unsuccessful response shows an
 * alert whose Ok button calls onError.
 */
package pt.impresa.android.reader.expresso.auth;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import java.lang.ref.WeakReference;

import pt.impresa.android.expresso.BaseObserver;
import pt.impresa.android.expresso.ExpressoAnalytics;
import pt.impresa.android.expresso.ILog;
import pt.impresa.android.expresso.SharedPreferencesUtils;
import pt.impresa.android.reader.expresso.R;
import pt.impresa.android.service.VoucherService;
import pt.impresa.android.service.voucher.PurchaseRequest;
import pt.impresa.android.service.voucher.PurchaseResponse;

import retrofit.Response;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SamsungHook implements Runnable {
    /**
     * Preference key of the flag that run reads with default false and onRedeemSuccess sets to
     * true.
     */
    public static final String VOUCHER_SAMSUNG_VERIFY = "voucher-samsung-redeemed";
    /**
     * Weak so the hook does not keep the context alive during the request; the context must still
     * be alive when run and the result handlers call get().
     */
    private final WeakReference<Context> contextHolder;
    /**
     * May be null when the one-argument constructor is used; both result paths check it before
     * calling.
     */
    private final SamsungHookCallback callback;

    /**
     * onSuccess is called right after the flag is stored; onError only when the user taps Ok on
     * the error alert.
     */
    public interface SamsungHookCallback {
        void onSuccess();

        void onError();
    }

    public SamsungHook(Context context) {
        this(context, null);
    }

    public SamsungHook(Context context, SamsungHookCallback callback) {
        this.contextHolder = new WeakReference<>(context);
        this.callback = callback;
    }

    public void run() {
        if ("samsung".equalsIgnoreCase("google")) {
            // A missing key reads as false, so a fresh install counts as not yet redeemed.
            boolean voucherRedeemed = SharedPreferencesUtils.readBoolean(contextHolder.get(),
                    VOUCHER_SAMSUNG_VERIFY, false);
            if (!voucherRedeemed) {
                VoucherService voucherService = new VoucherService(contextHolder.get());
                PurchaseRequest request = new PurchaseRequest();

                request.setUserId(SharedPreferencesUtils.readString(contextHolder.get(),
                        R.string.imp_uuid));
                request.setDomainCode(contextHolder.get().getString(R.string.domain_expresso));
                // Campaign and voucher codes are fixed here, so every user sends the same pair.
                request.setCampaignCode("vouchersGA");
                request.setVoucherCode("IBPLA");
                // The request runs on the IO scheduler, and results come back on the main thread
                // because both handlers may show a dialog.
                voucherService.redeem(request)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseObserver<Response<PurchaseResponse>>() {

                            @Override
                            public void onError(Throwable e) {
                                // Errors raised by the observable land here; an HTTP reply that
                                // arrived but failed goes through onNext instead.
                                ILog.e(e.getMessage(), e);
                                onRedeemError();
                            }

                            @Override
                            public void onNext(Response<PurchaseResponse> response) {
                                ILog.d("samsung/hook", "next: response=" + ((response == null) ? "null" : response.message() + " ("+ response.code() +")"));
                                // A null response and a non-2xx status are both errors, e.g. code
                                // 400 shows the same alert as a network failure.
                                if (response != null && response.isSuccess()) {
                                    onRedeemSuccess();
                                } else {
                                    onRedeemError();
                                }
                            }
                        });
            }
        }
    }

    /**
     * The flag is written before the callback, so code run from onSuccess already sees the voucher
     * as redeemed.
     */
    private void onRedeemSuccess() {
        SharedPreferencesUtils.writeBoolean(contextHolder.get(), VOUCHER_SAMSUNG_VERIFY, true);
        ExpressoAnalytics.sendEvent(contextHolder.get(), "Voucher", "Redeem", "Samsung");
        if(callback != null) {
            callback.onSuccess();
        }
    }

    /**
     * The flag is left unset, so the next run sends the request again; the callback waits until
     * the dialog's Ok button is clicked.
     */
    private void onRedeemError() {
        new AlertDialog.Builder(contextHolder.get())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Erro")
                .setMessage("Erro no redeem do voucher.\nTente de novo em Menu -> Definições")
                .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if(callback != null) {
                            callback.onError();
                        }
                    }
                }).show();
    }
}
