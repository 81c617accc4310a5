/*
 * Runs the pl_par function of the bundled playlistParser.js script over a fetched page in an
 * off-screen WebView and reports the script's string result. parse reads the body on the calling
 * thread, then posts to the main looper to evaluate the script plus the call with the body wrapped
 * as {"html": ...}. The JSON-encoded return value is unwrapped with Gson and given to the
 * ParseCallback, and read failures are posted to the main looper as a Canceled error.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONObject;

public class PlaylistParser implements HttpRequester.Parser {

    private Context context;
    private WebView webView;
    private String script;
    private Response response;


    @SuppressLint("SetJavaScriptEnabled")
    public PlaylistParser(Context context) {

        this.context = context;
        this.webView = new WebView(context);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.loadUrl("");
        // Read once here and prefixed to every evaluation, so pl_par is defined each time it is
        // called.
        this.script = AppUtils.readAsset(context, "playlistParser.js");

    }

    @Override
    public void parse(Response response, final ParseCallback callback) {

        this.response = response;
        try {
            assert response.body() != null;
            // Consumes the body; an IOException here is reported through the catch branch below
            // instead of reaching the WebView.
            final String body = response.body().string();
            // Posting keeps all WebView calls on the main thread even when parse runs on an OkHttp
            // callback thread.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("html", body);
                    // JSONObject escapes the page so it forms a valid JS literal, e.g. {"html":"<a
                    // href=\"x\">"}.
                    JSONObject argument = new JSONObject(map);
                    // The evaluated text is the script, then "; pl_par({...});", and the callback
                    // receives the JSON-encoded value of that call.
                    PlaylistParser.this.webView.evaluateJavascript(PlaylistParser.this.script + "; pl_par(" + argument.toString() + ");", new ValueCallback() {
                        @Override
                        public void onReceiveValue(Object result) {
                            parseResult((String) result);
                        }

                        public void parseResult(String result) {
                            Exception error = null;
                            String str = null;
                            // There is no null check here: a null result makes the Gson parse
                            // throw, so it is reported as Canceled rather than as (null, null). A
                            // returned string "\"abc\"" yields abc.
                            try {
                                str = new JsonParser().parse(result).getAsString();
                            } catch (Exception e) {
                                error = new Exception("Canceled");
                            }
                            callback.onResult(error, str);

                        }
                    });
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
            // The failure is posted to the main looper so the callback runs on the same thread as
            // on success.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(new Exception("Canceled"), null);
                }
            });

        }

    }
}
