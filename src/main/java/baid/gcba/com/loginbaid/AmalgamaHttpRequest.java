package baid.gcba.com.loginbaid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One HTTP call described by its subclass (URL, method, body, headers and parsing), run off the
 * main thread, with the outcome reported to a listener on the main thread.
 *
 * @param <T> what parseResponse makes of the response.
 */
public abstract class AmalgamaHttpRequest<T> {

    /**
     * Outcome of execute(), always called on the main thread.
     */
    public interface HttpRequestListener<T> {
        void onHttpRequestSuccess(AmalgamaHttpRequest<T> request, T result);

        /**
         * @param response the server's response with its body still readable, or null when none
         *                 arrived (network failure, or the request could not be built).
         */
        void onHttpRequestFailure(AmalgamaHttpRequest<T> request, Response response, Exception exception);
    }

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private HttpRequestListener<T> listener;

    /**
     * The context is not kept, so a request running in the background does not hold on to an
     * Activity.
     */
    public AmalgamaHttpRequest(Context context) {
    }

    protected abstract String getRequestUrl();

    /**
     * An HTTP method name such as "GET" or "POST".
     */
    protected abstract String getHttpMethod();

    /**
     * May return null for methods without a body, such as GET.
     */
    protected abstract RequestBody getRequestBody() throws UnsupportedEncodingException;

    protected abstract Headers getRequestHeaders();

    /**
     * Turns the response into the result. The body may be read; it is a copy.
     */
    protected abstract T parseResponse(Response response) throws HttpParseException;

    public void setHttpRequestListener(HttpRequestListener<T> listener) {
        this.listener = listener;
    }

    /**
     * Sends the request in the background and reports the result to the listener, if one is set.
     */
    public void execute() {
        final Handler mainThread = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Response response = null;
                try {
                    Request.Builder builder = new Request.Builder()
                            .url(getRequestUrl())
                            .method(getHttpMethod(), getRequestBody());
                    Headers headers = getRequestHeaders();
                    if (headers != null) {
                        builder.headers(headers);
                    }
                    MediaType type;
                    byte[] bytes;
                    try (Response raw = MiBAHttpClient.createHttpClient().newCall(builder.build()).execute()) {
                        // The body is read once and handed out as fresh copies, so the failure
                        // listener can still read it after parseResponse has.
                        type = raw.body().contentType();
                        bytes = raw.body().bytes();
                        response = withBody(raw, type, bytes);
                    }
                    final T result = parseResponse(withBody(response, type, bytes));
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onHttpRequestSuccess(AmalgamaHttpRequest.this, result);
                            }
                        }
                    });
                } catch (final Exception e) {
                    // HttpParseException and IOException are the expected ones; anything else
                    // (a malformed URL, for instance) is reported the same way instead of
                    // killing the worker thread.
                    final Response failed = response;
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onHttpRequestFailure(AmalgamaHttpRequest.this, failed, e);
                            }
                        }
                    });
                }
            }
        });
    }

    private static Response withBody(Response response, MediaType type, byte[] bytes) {
        return response.newBuilder().body(ResponseBody.create(type, bytes)).build();
    }
}
