/*
 * Turns a search result page's HTML into a string by running a bundled JavaScript parser in an
 * off-screen WebView. The constructor enables JavaScript and reads searchParser.js from assets.
 * parse reads the response body on the calling thread, then, on the main thread, evaluates the
 * script followed by a call to a function chosen by the search type, passing the HTML inside a
 * JSON object. Both the success path and the read-failure path deliver to the callback on the main
 * thread.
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

public class SearchPageParser implements HttpRequester.Parser {

    private Response response;
    private WebView webView;
    private Context context;
    private String script;
    /**
     * Values 0, 1 and 2 select their own parse functions; any other value selects the trending
     * parser.
     */
    private int searchType = -1;

    @SuppressLint("SetJavaScriptEnabled")
    public SearchPageParser(Context ctx, int type) {
        context = ctx;
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("");
        searchType = type;
        script = AppUtils.readAsset(ctx, "searchParser.js");
    }

    @Override
    public void parse(Response res, final ParseCallback callback) {
        Log.e("HDYtSearchParser", "parser()---> : ");
        response = res;
        try {
            assert response.body() != null;
            // The body can be read only once; a read failure goes to the IOException handler
            // below.
            final String html = response.body().string();


            String fn = "se_par";
            if (searchType == 0) {
                fn = "se_par";
            } else if (searchType == 1) {
                fn = "se_par_pl";
            } else if (searchType == 2) {
                fn = "se_par_channel";
            } else {
                fn = "se_par_trending";
            }

            final String functionName = fn;

            // WebView must be used on the main thread, so the evaluation is posted to the main
            // looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> map = new HashMap<>();
                    map.put("html", html);

                    // Wrapping the HTML in a JSONObject escapes quotes and line breaks, so the
                    // page can be embedded in the script text as a valid object literal argument.
                    JSONObject argument = new JSONObject(map);

                    // Load the parser script and call the chosen parse function on the page HTML
                    webView.evaluateJavascript(script
                            + "; " + functionName + "(" + argument.toString() + ");", new ValueCallback() {

                        @Override
                        public void onReceiveValue(Object o) {
                            parseResult((String) o);
                        }

                        public void parseResult(String value) {
                            Exception exception = null;

                            String parsed = null;

                            try {
                                if (value != null) {
                                    // The script's return value arrives as JSON text, and a JSON
                                    // string is unwrapped to plain text. A result that is not a
                                    // primitive throws, and the callback gets that exception with
                                    // a null result.
                                    parsed = new JsonParser().parse(value).getAsString();
                                }
                            } catch (Exception e) {
                                exception = e;
                            }
                            callback.onResult(exception, parsed);
                        }
                    });
                }
            });

        } catch (IOException e) {
            // A failed read is reported as a "Canceled" exception with a null result, also
            // delivered on the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(new Exception("Canceled"), null);
                }
            });
            e.printStackTrace();
        }
    }
}
