/*
 * Fetches pages with OkHttp backed by a disk cache and runs them through pluggable builder and
 * parser steps. fetchParsed chains three stages: a RequestBuilder produces the Request, fetch
 * obtains a Response from cache or network, and a Parser turns it into the result passed to the
 * caller's ResponseCallback. A network interceptor marks every server response cacheable for two
 * days, and fetch asks for a cache-only copy first, so a repeated URL is served locally within
 * that window. Starting a fetch cancels the previous network call kept in the shared call field.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpRequester {

    private OkHttpClient client;
    private Call call;
    /**
     * Incremented at the start of fetch and decremented once the outcome is known on each path:
     * cache hit, network failure, status outside 2xx, or success.
     */
    public int activeRequests = 0;

    public HttpRequester(Context context) {
        // The cache lives in the http-cache folder of the app cache dir and holds up to
        // 10*1024*1024 = 10,485,760 bytes.
        this.client = new OkHttpClient.Builder().addNetworkInterceptor(cacheInterceptor())
                .cache(new Cache(new File(context.getCacheDir(),"http-cache"), 10*1024*1024))
                .build();
    }

    private Interceptor cacheInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // As a network interceptor it only sees responses coming from the server;
                // responses served from the cache skip it.
                Response response = chain.proceed(chain.request());

                // Overwriting Cache-Control with max-age=172800 (two days in seconds) lets the
                // cache store the response and treat it as fresh for that long, whatever the
                // server sent.
                CacheControl cacheControl = new CacheControl.Builder()
                        .maxAge(2, TimeUnit.DAYS)
                        .build();

                return response.newBuilder()
                        .header("Cache-Control", cacheControl.toString())
                        .build();
            }
        };
    }

    public void fetchParsed(HttpRequester.RequestBuilder requestBuilder, final Parser parser, final HttpRequester.ResponseCallback callback) {
        // A parse error is forwarded with a null result; otherwise the parser's result object is
        // passed through unchanged.
        final HttpRequester.Parser.ParseCallback parseCallback = new HttpRequester.Parser.ParseCallback() {
            @Override
            public void onResult(final Exception error, final Object result) {
                if (error!=null){
                    callback.onResponse(HttpRequester.this,error,null);
                }else {
                    callback.onResponse(HttpRequester.this,error,result);
                }
            }
        };

        requestBuilder.build(new RequestBuilder.RequestCallback() {
            @Override
            public void onRequest(final Exception requestError, final Request request) {
                // A build failure is reported directly on the thread that ran build, and no
                // network call is made.
                if (requestError!=null){
                    callback.onResponse(HttpRequester.this,requestError,null);
                }else {
                    fetch(request, new HttpRequester.ResponseCallback<Response>() {
                        @Override
                        public void onResponse(final HttpRequester requester, final Exception responseError, final Response response) {
                            // Network errors are posted to the main looper; on success the parser
                            // gets the response on whichever thread fetch called back on, and the
                            // parsers post their own results. A response passed along with an
                            // error is dropped here.
                            if (responseError != null){
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onResponse(requester,responseError,null);
                                    }
                                });
                            }else {
                                parser.parse(response,parseCallback);
                            }
                        }
                    });
                }
            }
        });
    }

    public void fetch(final Request request, final HttpRequester.ResponseCallback callback) {

        Log.e("HDRequester", "fetchDataResponse()--->request : " + request);

        this.activeRequests++;
        // Cancelling happens before the cache check, so even a request answered from cache stops
        // an earlier network call; OkHttp reports a cancelled enqueued call through its onFailure.
        Call call = this.call;
        if (call != null) {
            call.cancel();
        }
        // Try the cache first, fall back to the network
        Response response = null;
        // only-if-cached makes OkHttp answer without the network: a fresh stored copy gives 200,
        // otherwise a synthetic 504. execute() blocks the calling thread until that answer is
        // ready.
        try {
            Request cacheRequest = request.newBuilder()
                    .cacheControl(new CacheControl.Builder()
                            .onlyIfCached()
                            .build())
                    .build();
            response = client.newCall(cacheRequest).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Any code other than 200, such as the 504 for a cache miss, falls through to the real
        // network request.
        if (response != null && response.code() == 200) {
            this.activeRequests--;
            callback.onResponse(this, null, response);
            return;
        }
        // Stored so that the next fetch can cancel it.
        this.call = client.newCall(request);
        this.call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                HttpRequester.this.activeRequests--;
                // Runs on OkHttp's dispatcher thread; the IOException message gets a fixed suffix
                // and is wrapped in RequestException.
                callback.onResponse(HttpRequester.this, new RequestException(e.getMessage() + "ABC"), null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A status outside 200..299, e.g. 404, becomes an error whose message is the body
                // text plus a fixed suffix; string() consumes the body, but the response is still
                // passed along.
                if (response.code() < 200 || response.code() >= 300) {
                    HttpRequester.this.activeRequests--;
                    callback.onResponse(HttpRequester.this, new Exception(response.body().string() + "DOAN"), response);
                    return;
                }
                HttpRequester.this.activeRequests--;
                callback.onResponse(HttpRequester.this, null, response);
            }
        });

    }

    /**
     * Turns a raw Response into a result and reports it through ParseCallback, which the parsers
     * here invoke on the main thread.
     */
    public interface Parser {
        void parse(Response response, ParseCallback parseCallback);

        public interface ParseCallback {
            void onResult(Exception error, Object result);
        }
    }

    /**
     * The builders here call back before build returns, with either an error or a built Request.
     */
    public interface RequestBuilder {
        void build(RequestCallback requestCallback);

        public interface RequestCallback {
            void onRequest(Exception error, Request request);
        }
    }

    /**
     * T is the result type: fetch delivers a Response, and fetchParsed delivers whatever the
     * parser produced.
     */
    public interface ResponseCallback<T> {
        void onResponse(HttpRequester httpRequester, Exception error, T t);
    }
}
