package pt.impresa.android.expresso.request;

import android.content.Context;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import pt.impresa.android.expresso.ILog;

import rx.functions.Action1;

/**
 * RxJava error handler for requests. It logs the failure, tagged by service and action, and then
 * shows a short network-error toast.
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
        Context context = this.context.get();
        ILog.e("e/" + service, "onError: service=" + service + ", action=" + action + ", error=" + e.getMessage(), e);
        Toast.makeText(context, "Erro de rede. Tente de novo mais tarde.", Toast.LENGTH_SHORT).show();
    }

}
