/*
 * Retry predicate for an RxJava retry taking the attempt count and the error: it logs both and
 * allows another try only for a socket timeout while the attempt count is below the limit.
 */
package pt.impresa.android.expresso.request;

import java.net.SocketTimeoutException;

import pt.impresa.android.expresso.ILog;

import rx.functions.Func2;

public class RRetryPolicy implements Func2<Integer, Throwable, Boolean> {

    private static final int DEFAULT_MAX_ATTEMPTS = 3;

    private int maxAttempts;

    public RRetryPolicy() {
        this(DEFAULT_MAX_ATTEMPTS);
    }

    public RRetryPolicy(int maxAttempts) {
        this.maxAttempts = maxAttempts;
    }

    @Override
    public Boolean call(Integer attempt, Throwable throwable) {
        ILog.d("request/retry", "attempt=" + attempt + ", error=" + throwable.getClass());
        if(throwable instanceof SocketTimeoutException) {
            // With the default limit of 3, attempts 1 and 2 return true and attempt 3 returns
            // false.
            return attempt < maxAttempts;
        }
        return false;
    }
}
