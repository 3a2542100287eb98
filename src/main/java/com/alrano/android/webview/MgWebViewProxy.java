/*
 * Wraps one MgWebview that is created lazily on first use and keeps it for this proxy's lifetime.
 * Most public methods return early once dispose has run, then call initWebview so the view exists
 * before delegating. The position, scale, size and percent fields are read only when the view is
 * created, so they must be set before the first such call. As the view's listener, the proxy
 * republishes load and close callbacks through its three EventHandler fields. open(url) loads
 * without showing the view and makes it visible when that load finishes.
 */
package com.alrano.android.webview;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.webkit.ValueCallback;

import com.alrano.android.assi.ICurrentActivityResolver;
import com.alrano.event.EventHandler;
import com.alrano.util.android.AndroidUtil;

import org.json.JSONObject;

public class MgWebViewProxy implements MgWebview.IListener {
    public MgWebview webview;
    ICurrentActivityResolver currentActivityResolver;
    public void setCurrentActivityResolver(ICurrentActivityResolver icResolver){
        this.currentActivityResolver=icResolver;
    }

    /**
     * After dispose this returns without running the script, and the callback is never invoked.
     */
    public void executeJS(String jsCode,ValueCallback<String> callback) {
        if(isDisposed){
            return;
        }
        this.initWebview();
        String codeToEval="(function(){"+jsCode+"})();";
        //实际执行的是未包裹的原始代码
        codeToEval=jsCode;
        webview.EvaluateJS(codeToEval,callback);
    }

    /*
    注册web区域的回调给APP端,比如按钮可点击
    @param 输入web区域的回调函数,比如onclick=''
    @return 可通过JS调用的native端的函数名
    */
    public String registerJsNativeCallBack(MgWebview.IJsNativeCallBack callBack) {
        // Returns null instead of a function name once disposed, so callers must handle null.
        if(isDisposed){
            return null;
        }
        this.initWebview();
        return webview.registerJsNativeCallBack(callBack);
    }
    /*
    @see MgWebview#genCodeJsNativeCallback
    */
    public static String genCodeJsNativeCallback(String functionName, String ...args) {
        return MgWebview.genCodeJsNativeCallback(functionName,args);
    }

    /**
     * Only read by initWebview when the view is first created; changing them later does not move
     * or resize an existing view.
     */
    public int initialHorizontalCenter = 0;
    public int initialVerticalCenter = 0;
    public float initialScaleX = 1;
    public float initialScaleY = 1;
    public boolean isSupportMultiWindow=true;
    /**
     * -1 means unset; percent sizing is used only when both values lie in (0, 1].
     */
    public float webViewWidthPercent = -1;
    public float webViewHeightPercent = -1;

    boolean isDisposed = false;
    /**
     * One-way: nothing resets isDisposed, so every guarded method becomes a no-op afterwards, and
     * a later initWebview will not create a new view.
     */
    public void dispose(){
        isDisposed = true;
        if (webview != null) {
            webview.Dispose();
            webview = null;
        }
    }
    public void close() {
        if(isDisposed){
            return;
        }
        this.initWebview();
        webview.Close();
        // The closed event is raised here directly, in addition to any raised by the onClose
        // listener callback.
        EVENT_WINDOW_CLOSED.execute(this, null);
    }

    public void load(String url) {
        if(isDisposed){
            return;
        }
        this.initWebview();
        webview.LoadURL(url);
    }

    public void open() {
        if(isDisposed){
            return;
        }
        this.initWebview();
        webview.SetVisibility(true);
    }

    /**
     * One-shot flag set by open(url) and cleared by the next onLoaded.
     */
    public boolean isSetWebviewVisibleAfterUrlLoadedOnce = false;
    public void open(String url) {
        if(isDisposed){
            return;
        }
        this.initWebview();
        webview.LoadURL(url);
        isSetWebviewVisibleAfterUrlLoadedOnce = true;
    }

    public void setVisibility(Boolean visibility) {
        if(isDisposed){
            return;
        }
        this.initWebview();
        webview.SetVisibility(visibility);
    }

    /**
     * Unlike most methods this does not call initWebview, so an earlier call must already have
     * created the view; the same holds for AddCustomHeader and the resize methods.
     */
    public void SetIsNeedCloseButton(Boolean is_need_close_button){
        if(isDisposed){
            return;
        }
        webview.SetIsNeedCloseButton(is_need_close_button);
    }

    public void setJsObject(String js_object_name, String js_object_instance) {
        if(isDisposed){
            return;
        }
        this.initWebview();
        webview.SetJsObject(js_object_name, js_object_instance);
    }

    public void addJavascriptInterface(final Object obj, final String name){
        if(isDisposed){
            return;
        }
        this.initWebview();
        webview.addJavascriptInterface(obj,name);
    }

    public void AddCustomHeader(String key, String value){
        if(isDisposed){
            return;
        }
        webview.AddCustomHeader(key,value);
    }

    /**
     * The resolver must be set before the first call, because it is handed to the new MgWebview
     * only at creation.
     */
    protected void initWebview() {
        if(isDisposed){
            return;
        }
        if (webview == null) {
            //当前界面实例化
            webview = new MgWebview();
            webview.SetCurrentActivityResolver(currentActivityResolver);

            webview.Init(this.initialHorizontalCenter, this.initialVerticalCenter, this.webViewWidth, this.webViewHeight, initialScaleX, initialScaleY,isSupportMultiWindow);
            // For example 0.5 and 0.8 resize to half width and 80% height, while 1.2 or the
            // default -1 keeps the pixel size given to Init.
            if(webViewWidthPercent>0&&webViewWidthPercent<=1&&webViewHeightPercent>0&&webViewHeightPercent<=1){
                webview.resizeByPercent(webViewWidthPercent,webViewHeightPercent);
            }
            webview.setListener(this);
        }
    }

    public void resizeByPercent(float widthPercent,float heightPercent) {
        if(isDisposed){
            return;
        }
        webview.resizeByPercent(widthPercent,heightPercent);
    }
    public void resize(int width, int height) {
        if(isDisposed){
            return;
        }
        webview.resize(width, height);
    }
    public void resizeFullScreen(){
        if(isDisposed){
            return;
        }
        webview.resizeFullScreen();
    }

    public void html_window_alert(String msg){
        if(isDisposed){
            return;
        }
        this.initWebview();
        // JSONObject.quote turns msg into an escaped string literal, so quotes or newlines in msg
        // cannot break the alert call.
        webview.EvaluateJS("alert("+JSONObject.quote(msg)+")",null);
    }
    /**
     * Default pixel size used by the no-argument constructor; the two-argument constructor
     * replaces both.
     */
    protected int webViewWidth = 1024;
    protected int webViewHeight = 896;
    public MgWebViewProxy() {

    }

    public MgWebViewProxy(int width, int height) {
        webViewWidth = width;
        webViewHeight = height;
    }

    //网页加载及窗口关闭事件
    public EventHandler EVENT_URL_BEGIN_LOAD = new EventHandler();
    public EventHandler EVENT_URL_LOADED = new EventHandler();
    public EventHandler EVENT_WINDOW_CLOSED = new EventHandler();
    public void setMultiWindowSupport(boolean isSupport){
        webview.setMultiWindowSupport(isSupport);
    }
    @Override
    public void onLoaded(String currentURL) {
        if(isDisposed){
            return;
        }
        // Only the first load finished after open(url) forces the view visible; later loads leave
        // visibility alone.
        if(isSetWebviewVisibleAfterUrlLoadedOnce){
            isSetWebviewVisibleAfterUrlLoadedOnce = false;
            webview.SetVisibility(true);
        }
        EVENT_URL_LOADED.execute(this, currentURL);
    }

    @Override
    public void onBeginLoad(String currentURL) {
        if(isDisposed){
            return;
        }
        EVENT_URL_BEGIN_LOAD.execute(this, currentURL);
    }

    @Override
    public void onClose() {
        if(isDisposed){
            return;
        }
        EVENT_WINDOW_CLOSED.execute(this, null);
    }

    @Override
    public boolean onGoback() {
        // Always false, so this proxy never handles a back navigation itself.
        return false;
    }

    protected DisplayMetrics getDisplayMetrics(){
        return AndroidUtil.getDisplayMetrics(this.getCurrentActivity());
    }

    protected Activity getCurrentActivity(){
        // Requires setCurrentActivityResolver to have been called; with no resolver this throws
        // NullPointerException.
        return this.currentActivityResolver.getCurrentActivity();
    }
}
