package pt.impresa.android.expresso.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import pt.impresa.android.expresso.ILog;

import rx.functions.Action1;

/**
 * RxJava error handler for requests. It logs the failure, tagged by service and action, and then
 * shows a short network-error toast while the context is still there.
 */
public class ROnError implements Action1<Throwable> {

    private String service;
    private String action;

    /**
     * A weak reference, so a pending request does not keep the Activity alive.
     */
    private final WeakReference<Context> context;

    public ROnError(Context context, String service, String action) {
        this.context = new WeakReference<>(context);
        this.service = service;
        this.action = action;
    }

    @Override
    public void call(Throwable e) {
        final Context context = this.context.get();
        ILog.e("e/" + service, "onError: service=" + service + ", action=" + action + ", error=" + e.getMessage(), e);
        // With the context collected there is no screen left to show the toast on.
        if (context == null) {
            return;
        }
        // Errors arrive on the request's thread; the toast is shown from the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, "Erro de rede. Tente de novo mais tarde.", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
