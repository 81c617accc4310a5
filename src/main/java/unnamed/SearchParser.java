/*
 * Parses a search response whose body is a JSON object of HTML-escaped fragments, using the
 * channelParser.js script in an off-screen WebView. parse decodes and joins the content_html and
 * load_more_widget_html fields on the calling thread, then posts to the main looper to run the
 * script function chosen by searchType on the joined markup. The script's JSON-encoded value is
 * unwrapped to a plain string for the ParseCallback. Read and JSON failures are each posted to the
 * main looper as a Canceled error.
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

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchParser implements HttpRequester.Parser {

    private Context context;
    private WebView webView;
    private String script;
    private Response response;
    /**
     * Only 1 selects channel_playlists_pars; every other value, including -1, selects
     * channel_video_pars.
     */
    private int searchType = -1;


    @SuppressLint("SetJavaScriptEnabled")
    public SearchParser(Context context, int searchType) {
        this.context = context;
        this.webView = new WebView(context);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.loadUrl("");
        this.searchType = searchType;
        // Loads channelParser.js, the same script ChannelParser uses, so both call the same pair
        // of functions.
        this.script = AppUtils.readAsset(context, "channelParser.js");
    }

    @Override
    public void parse(Response response, final HttpRequester.Parser.ParseCallback callback) {

        Log.e("HDYtSearchParser", "parser()---> : ");
        this.response = response;
        try {
            assert response.body() != null;
            final String body = response.body().string();
            String fn = "channel_video_pars";
            if (this.searchType == 1) {
                fn = "channel_playlists_pars";
            }
            final String functionName = fn;
            // The body must be a JSON object; invalid JSON or a missing content_html or
            // load_more_widget_html key throws JSONException, which is reported as Canceled below.
            JSONObject jsonObject = new JSONObject(body);
            // HTML entities are decoded, e.g. "&lt;li&gt;" becomes "<li>", so the script receives
            // markup rather than escaped text.
            String pageHtml = StringEscapeUtils.unescapeHtml4(jsonObject.getString("content_html"));
            String loadMoreHtml = jsonObject.getString("load_more_widget_html");
            // The decoded load-more markup is appended after the page markup, e.g. "<ul>…</ul>" +
            // "<button>…", and the script parses the combined string.
            if (loadMoreHtml != null) {
                pageHtml += StringEscapeUtils.unescapeHtml4(loadMoreHtml);
            }
            final String html = pageHtml;
            // Posting moves the WebView work to the main thread, since parse can run on an OkHttp
            // callback thread.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("html", html);
                    JSONObject argument = new JSONObject(map);
                    // The script text is evaluated before every call so the chosen function
                    // exists, followed by a call with {"html": …} as its argument.
                    SearchParser.this.webView.evaluateJavascript(SearchParser.this.script + "; " + functionName + "(" + argument.toString() + ");", new ValueCallback() {
                        @Override
                        public void onReceiveValue(Object o) {
                            parseResult((String) o);
                        }

                        public void parseResult(String result) {
                            Exception error = null;
                            String str = null;
                            // A null result reports (null, null); a returned JS string arrives
                            // quoted and getAsString strips the quotes, while an object result
                            // throws and is reported as Canceled.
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
        } catch (JSONException e) {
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
