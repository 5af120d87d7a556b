/*
 * Implements the rx Observer with no-op onCompleted and onNext, while onError passes the message
 * and the throwable to ILog.e.
 */
package pt.impresa.android.expresso;

import rx.Observer;

/**
 * Observer with empty defaults, so subscribers override only the callbacks they need. Errors are
 * logged unless onError is overridden without calling super.
 */
public class BaseObserver<T> implements Observer<T> {

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        ILog.e(e.getMessage(), e);
    }

    @Override
    public void onNext(T t) {
    }
}
