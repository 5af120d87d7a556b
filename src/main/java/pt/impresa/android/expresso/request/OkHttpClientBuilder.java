/*
 * Collects HTTP client settings through chained setters and applies them to one OkHttpClient in
 * build(). Interceptors go into a list created on first use, the two redirect flags start as true,
 * and the connect timeout is applied only when both its value and its unit were given. build()
 * pins the client to HTTP/1.1 and returns the same client object that was created with the
 * builder.
 */
package pt.impresa.android.expresso.request;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class OkHttpClientBuilder {

    /**
     * Created along with the builder; build() configures and returns this very instance rather
     * than a new one.
     */
    private final OkHttpClient httpClient = new OkHttpClient();
    private List<Interceptor> interceptors;
    private boolean followRedirects = true;
    private boolean followSslRedirects = true;
    private Long connectionTimeout = null;
    private TimeUnit connectionTimeoutUnit = null;

    private OkHttpClientBuilder() { }

    public static OkHttpClientBuilder create() {
        return new OkHttpClientBuilder();
    }

    /**
     * Null is ignored, and interceptors reach the client in the order they were added here.
     */
    public OkHttpClientBuilder addInterceptor(Interceptor networkInterceptor) {
        if(networkInterceptor != null) {
            if(interceptors == null) {
                interceptors = new LinkedList<>();
            }
            interceptors.add(networkInterceptor);
        }
        return this;
    }

    public OkHttpClientBuilder setFollowRedirects(boolean followRedirects) {
        this.followRedirects = followRedirects;
        return this;
    }

    public OkHttpClientBuilder setFollowSslRedirects(boolean followSslRedirects) {
        this.followSslRedirects = followSslRedirects;
        return this;
    }

    /**
     * Both arguments must be non-null for build() to apply them; otherwise the client keeps its
     * own connect timeout.
     */
    public OkHttpClientBuilder setConnectionTimeout(Long timeout, TimeUnit timeUnit) {
        this.connectionTimeout = timeout;
        this.connectionTimeoutUnit = timeUnit;
        return this;
    }

    public OkHttpClient build() {
        if(interceptors != null) {
            for(Interceptor networkInterceptor : interceptors) {
                httpClient.interceptors().add(networkInterceptor);
            }
        }
        // Only HTTP/1.1 is offered, so no other protocol is negotiated with the server.
        httpClient.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        httpClient.setFollowRedirects(followRedirects);
        httpClient.setFollowSslRedirects(followSslRedirects);
        if(connectionTimeout != null && connectionTimeoutUnit != null) {
            httpClient.setConnectTimeout(connectionTimeout, connectionTimeoutUnit);
        }
        return httpClient;
    }

}
