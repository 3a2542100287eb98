/*
 * Builds and controls a web window inside the activity. Init creates the MgWebviewCustomView and
 * its WebView, connects page-load and back-key events to the IListener, and adds the view centred
 * over the activity's content, so it must run before any other method that uses webView or
 * customView. Callers then load URLs with custom headers, show or hide the view, resize it, run
 * JavaScript and expose Java objects to the page. Pages can also reach native code through
 * callbacks registered by name and called through the MgJsNativeCallBack object. Dispose detaches
 * the view and destroys the WebView.
 */
package com.alrano.android.webview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.alrano.android.assi.ICurrentActivityResolver;
import com.alrano.util.android.AndroidUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;

/**
 * The Android web window: an MgWebviewCustomView holding a WebView, laid over the activity's
 * content. Hidden until SetVisibility(true).
 */
public class MgWebview {

    public interface IListener {
        void onLoaded(String currentURL);

        void onBeginLoad(String currentURL);

        void onClose();

        /**
         * Return true to take the back key; false lets the WebView step back through its own
         * history.
         */
        boolean onGoback();
    }

    public interface IJsNativeCallBack {
        void callback(String[] args);
    }

    //页面通过此对象调用native回调
    static final String JS_NATIVE_CALLBACK_OBJECT = "MgJsNativeCallBack";

    ICurrentActivityResolver currentActivityResolver;
    IListener listener;
    MgWebviewCustomView customView;
    WebView webView;
    /**
     * Sent with every LoadURL; a header added after a load applies only to later loads.
     */
    HashMap<String, String> customHeaders = new HashMap<>();
    /**
     * Keys are the generated names jsNativeCallBack0, jsNativeCallBack1 and so on, which the page
     * uses to call back.
     */
    HashMap<String, IJsNativeCallBack> jsNativeCallBacks = new HashMap<>();

    public void SetCurrentActivityResolver(ICurrentActivityResolver resolver) {
        this.currentActivityResolver = resolver;
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    public void Init(int horizontalCenter, int verticalCenter, int width, int height,
                     float scaleX, float scaleY, boolean isSupportMultiWindow) {
        // The activity is read once, and the view stays on that activity even if the resolver
        // later returns another.
        Activity activity = currentActivityResolver.getCurrentActivity();
        customView = new MgWebviewCustomView(activity);
        customView.mgWebview = this;

        webView = new WebView(activity);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportMultipleWindows(isSupportMultiWindow);
        // setInitialScale takes a percentage and the smaller scale is used: scaleX 0.5 with scaleY
        // 0.8 gives 50.
        webView.setInitialScale((int) (Math.min(scaleX, scaleY) * 100));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (listener != null) {
                    listener.onBeginLoad(url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (listener != null) {
                    listener.onLoaded(url);
                }
            }
        });
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the back key's down event is handled; its up event and all other keys go on
                // to the WebView unhandled.
                if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                // The listener is asked first, so it can take over the back key before the WebView
                // steps back in history.
                if (listener != null && listener.onGoback()) {
                    return true;
                }
                if (webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
                // With no page to go back to, the key is left unconsumed.
                return false;
            }
        });
        // Registered before any page is loaded, so every page in this WebView can reach
        // JsNativeCallBackObject.
        webView.addJavascriptInterface(new JsNativeCallBackObject(), JS_NATIVE_CALLBACK_OBJECT);

        customView.mgWebviewContainer.addView(webView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The WebView was just added on top of the container's children, so the close button is
        // raised above it again.
        customView.bringCloseBtnToFront();
        customView.SetIsNeedCloseButton(false);
        customView.setVisibility(View.GONE);
        // The layout centres the view, so these translations are pixel offsets from the centre,
        // not absolute positions.
        customView.setTranslationX(horizontalCenter);
        customView.setTranslationY(verticalCenter);
        activity.addContentView(customView, new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
    }

    public void LoadURL(String url) {
        webView.loadUrl(url, customHeaders);
    }

    public void AddCustomHeader(String key, String value) {
        customHeaders.put(key, value);
    }

    public void EvaluateJS(String js, ValueCallback<String> callback) {
        webView.evaluateJavascript(js, callback);
    }

    public void SetVisibility(Boolean visibility) {
        customView.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    public void SetIsNeedCloseButton(Boolean is_need_close_button) {
        customView.SetIsNeedCloseButton(is_need_close_button);
    }

    public void SetJsObject(String js_object_name, String js_object_instance) {
        // js_object_instance is inserted as raw JavaScript and must be an expression: name cfg
        // with instance {a:1} runs window.cfg={a:1};.
        EvaluateJS("window." + js_object_name + "=" + js_object_instance + ";", null);
    }

    /**
     * As with the bridge in Init, an interface added after a page has loaded is seen by pages only
     * from the next load.
     */
    public void addJavascriptInterface(Object obj, String name) {
        webView.addJavascriptInterface(obj, name);
    }

    /**
     * Only the size changes; the view keeps its centre gravity and translation.
     */
    public void resize(int width, int height) {
        ViewGroup.LayoutParams params = customView.getLayoutParams();
        params.width = width;
        params.height = height;
        customView.setLayoutParams(params);
    }

    public void resizeByPercent(float widthPercent, float heightPercent) {
        Activity activity = currentActivityResolver.getCurrentActivity();
        // Sizes are fractions of the screen: 0.5 and 1 on a screen AndroidUtil reports as 1080 by
        // 1920 give 540 by 1920. The casts round down.
        resize((int) (AndroidUtil.getScreenWidth(activity) * widthPercent),
                (int) (AndroidUtil.getScreenHeight(activity) * heightPercent));
    }

    public void resizeFullScreen() {
        resizeByPercent(1f, 1f);
    }

    public void setMultiWindowSupport(boolean isSupport) {
        webView.getSettings().setSupportMultipleWindows(isSupport);
    }

    public void Close() {
        // Close only hides the view; the WebView keeps its page and history until Dispose.
        SetVisibility(false);
    }

    public void onClick_closeBtn() {
        // The view is hidden before the listener is told, so onClose sees it already hidden.
        Close();
        if (listener != null) {
            listener.onClose();
        }
    }

    public void Dispose() {
        ((ViewGroup) customView.getParent()).removeView(customView);
        // The view is removed from its parent before the WebView is destroyed. A second Dispose,
        // or one before Init, throws because the parent or view is null.
        webView.destroy();
    }

    /**
     * @return the name under which the page calls the callback, see genCodeJsNativeCallback
     */
    public String registerJsNativeCallBack(IJsNativeCallBack callBack) {
        // The name comes from the map's size, so the first callback is jsNativeCallBack0 and the
        // next jsNativeCallBack1. Nothing is ever removed, so names never repeat.
        String functionName = "jsNativeCallBack" + jsNativeCallBacks.size();
        jsNativeCallBacks.put(functionName, callBack);
        return functionName;
    }

    /**
     * The JS statement that calls the registered callback with these arguments, e.g. as an
     * onclick='' of the page.
     */
    public static String genCodeJsNativeCallback(String functionName, String... args) {
        // The name and the JSON array text are each quoted as JS string literals. For example,
        // name jsNativeCallBack0 with argument a gives
        // MgJsNativeCallBack.call("jsNativeCallBack0","[\"a\"]");.
        return JS_NATIVE_CALLBACK_OBJECT + ".call(" + JSONObject.quote(functionName) + ","
                + JSONObject.quote(new JSONArray(Arrays.asList(args)).toString()) + ");";
    }

    class JsNativeCallBackObject {
        @JavascriptInterface
        public void call(String functionName, String argsJson) throws JSONException {
            JSONArray array = new JSONArray(argsJson);
            String[] args = new String[array.length()];
            for (int i = 0; i < args.length; i++) {
                args[i] = array.getString(i);
            }
            // An unregistered name makes get return null, and the call throws NullPointerException
            // back into the page's bridge call.
            jsNativeCallBacks.get(functionName).callback(args);
        }
    }
}
