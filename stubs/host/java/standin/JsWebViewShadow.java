// Stands in for the WebView's JavaScript engine under Robolectric: evaluateJavascript runs the
// script in Mozilla Rhino and hands the callback what a real WebView passes. Registered for every
// test through src/test/resources/robolectric.properties.
package standin;

import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeJSON;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * The callback receives the result as JSON text (a JS string becomes a quoted JSON string;
 * undefined, null, functions and errors become "null"), posted to the main looper, as the parsers'
 * evaluateJavascript(script + "; fn({html});") calls expect.
 */
@Implements(WebView.class)
public class JsWebViewShadow extends ShadowWebView {

    @Implementation
    @Override
    protected void evaluateJavascript(String script, final ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback); // keeps getLastEvaluatedJavascript() working
        final String json = evaluateToJson(script);
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onReceiveValue(json);
                }
            });
        }
    }

    /** Evaluates script in a fresh top-level scope and returns JSON.stringify(result). */
    public static String evaluateToJson(String script) {
        Context cx = Context.enter();
        try {
            cx.setInterpretedMode(true); // no bytecode generation inside the sandbox class loader
            cx.setLanguageVersion(Context.VERSION_ES6);
            Scriptable scope = cx.initStandardObjects();
            Object result = cx.evaluateString(scope, script, "evaluateJavascript", 1, null);
            if (result == null || result == Undefined.instance) {
                return "null";
            }
            Object json = NativeJSON.stringify(cx, scope, result, null, null);
            return (json == null || json == Undefined.instance) ? "null" : json.toString();
        } catch (RhinoException e) {
            System.err.println("JsWebViewShadow: script failed: " + e.getMessage());
            return "null";
        } finally {
            Context.exit();
        }
    }
}
