/* Stand-in for DSBridge (a JavaScript bridge library, not served): a working replacement, see DWebView. */
package wendu.dsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A WebView with a two-way bridge.
 * <p>
 * Page to app: {@code window._dsbridge.call(method, JSON.stringify({data: arg, callback: "fn"}))}
 * runs the method of the object added by {@link #addJavascriptObject} ("namespace.method" for a
 * namespace), only when it carries {@code @JavascriptInterface}. A method (arg) is a sync call: its
 * result comes back as {@code {"code":0,"data":result}}. A method (arg, CompletionHandler) is an
 * async one: each answer runs {@code fn({"code":0,"data":value,"complete":true|false})} in the page.
 * Anything else answers {@code {"code":-1}}.
 * <p>
 * App to page: {@link #callHandler} runs {@code window._dsHandlers[name](args...)} and hands its
 * JSON answer to OnReturnValue; a page without that handler answers nothing.
 */
public class DWebView extends WebView {
    private static final String TAG = "DWebView";
    private final Map<String, Object> javascriptObjects = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Bridge(), "_dsbridge");
    }

    public void addJavascriptObject(Object object, String namespace) {
        javascriptObjects.put(namespace == null ? "" : namespace, object);
    }

    public <T> void callHandler(String method, OnReturnValue<T> handler) {
        callHandler(method, new Object[0], handler);
    }

    public <T> void callHandler(String method, Object[] args, final OnReturnValue<T> handler) {
        // Runs at once, even before the page has loaded. DSBridge itself queues such calls until
        // the page's bridge script is ready.
        String script = "(function(){var h=window._dsHandlers&&window._dsHandlers[" + JSONObject.quote(method)
                + "];return h?h.apply(null," + new JSONArray(java.util.Arrays.asList(args)) + "):null;})()";
        evaluateJavascript(script, new ValueCallback<String>() {
            @Override
            @SuppressWarnings("unchecked")
            public void onReceiveValue(String value) {
                try {
                    Object answer = value == null ? null : new JSONTokener(value).nextValue();
                    if (answer != null && answer != JSONObject.NULL) {
                        handler.onValue((T) answer);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "callHandler " + value, e);
                }
            }
        });
    }

    private static String answer(int code, Object data, Boolean complete) {
        try {
            return new JSONObject().put("code", code).put("data", data == null ? JSONObject.NULL : data)
                    .putOpt("complete", complete).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The one entry that the page calls.
     */
    public class Bridge {

        @JavascriptInterface
        public String call(String method, String argument) {
            int dot = method.lastIndexOf('.');
            Object target = javascriptObjects.get(dot < 0 ? "" : method.substring(0, dot));
            String name = method.substring(dot + 1);
            try {
                JSONObject json = new JSONObject(argument);
                Object data = json.opt("data");
                for (Method m : target == null ? new Method[0] : target.getClass().getMethods()) {
                    if (!m.getName().equals(name) || !m.isAnnotationPresent(JavascriptInterface.class)) {
                        continue;
                    }
                    Class<?>[] types = m.getParameterTypes();
                    if (types.length == 1) {
                        return answer(0, m.invoke(target, data), null);
                    }
                    if (types.length == 2 && types[1] == CompletionHandler.class) {
                        m.invoke(target, data, new PageHandler(json.optString("callback")));
                        return answer(0, null, null);
                    }
                }
                return answer(-1, "no JavascriptInterface method " + method, null);
            } catch (Exception e) {
                Log.e(TAG, "call " + method, e);
                return answer(-1, String.valueOf(e), null);
            }
        }
    }

    private class PageHandler implements CompletionHandler<Object> {
        private final String callback;

        PageHandler(String callback) {
            this.callback = callback;
        }

        @Override
        public void complete(Object retValue) {
            reply(retValue, true);
        }

        @Override
        public void setProgressData(Object value) {
            reply(value, false);
        }

        private void reply(Object value, boolean complete) {
            if (callback.isEmpty()) {
                return;
            }
            final String script = callback + "(" + answer(0, value, complete) + ")";
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    evaluateJavascript(script, null);
                }
            });
        }
    }
}
