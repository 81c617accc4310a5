/*
 * Turns a fetched page into a result string by running a bundled script inside an off-screen
 * WebView. The constructor reads the asset channelParser.js once. Each parse call reads the whole
 * response body on the calling thread, then posts to the main looper. There the script, followed
 * by a call to one of its functions with the body as a JSON argument, is evaluated. The script's
 * value comes back JSON-encoded, is unwrapped to a plain string and is handed to the
 * ParseCallback; searchType, fixed at construction, picks the function.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONObject;

public class ChannelParser implements HttpRequester.Parser {

    private Context context;
    private WebView webView;
    private String script;
    private Response response;
    /**
     * Only the value 1 changes behavior, selecting channel_playlists_pars; any other value,
     * including the default -1, selects channel_video_pars.
     */
    private int searchType = -1;

    @SuppressLint("SetJavaScriptEnabled")
    public ChannelParser(Context context, int searchType) {
        this.context = context;
        this.webView = new WebView(context);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.loadUrl("");
        this.searchType = searchType;

        this.script = AppUtils.readAsset(context, "channelParser.js");

    }

    @Override
    public void parse(Response response, final ParseCallback callback) {

        Log.e("HDYtSearchParser", "parser()---> : ");
        this.response = response;
        try {
            assert response.body() != null;
            // string() buffers the whole body and consumes it, so it cannot be read a second time;
            // a read failure lands in the IOException branch, which still reports through the
            // callback on the main thread.
            final String body = response.body().string();
            String fn = "channel_video_pars";
            if (this.searchType == 1) {
                fn = "channel_playlists_pars";
            }
            final String functionName = fn;

            // Evaluation is posted to the main looper because parse can be called on OkHttp's
            // callback thread, so every WebView call made by parse happens on the main thread.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("html", body);
                    // JSONObject escapes quotes and newlines, so the page becomes a valid JS
                    // literal, e.g. {"html":"<p>\"hi\"</p>"}, passed as the single argument.
                    JSONObject argument = new JSONObject(map);
                    Log.e("HDYtChannilsParser", "run()--->mSearchType : " + functionName);
                    // The whole script is evaluated again before each call so its functions are
                    // defined, giving text such as "<script>; channel_video_pars({...});".
                    ChannelParser.this.webView.evaluateJavascript(ChannelParser.this.script + "; " + functionName + "(" + argument.toString() + ");", new ValueCallback() {
                        @Override
                        public void onReceiveValue(Object o) {
                            parseResult((String) o);
                        }
                        public void parseResult(String result) {
                            Exception error = null;
                            String str = null;
                            // A null result reports (null, null). Otherwise the JS value arrives
                            // JSON-encoded: a returned string abc arrives as "\"abc\"" and
                            // getAsString yields abc, while an object result makes getAsString
                            // throw and is reported as a Canceled error.
                            if (result != null) {
                                try {
                                    str = new JsonParser().parse(result).getAsString();
                                } catch (Exception e) {
                                    error = new Exception("Canceled");
                                }
                            }
                            callback.onResult(error, str);

                        }
                    });
                }
            });

        } catch (IOException e) {

            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(new Exception("Canceled"), null);
                }
            });
            e.printStackTrace();

        }

    }

}
