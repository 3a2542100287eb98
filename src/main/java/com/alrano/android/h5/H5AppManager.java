/*
 * Drives a hosted HTML5 game. It builds a web view proxy with a JavaScript bridge, configures and
 * initialises the SDK processor singleton, and decides when the login screen and the game URL
 * appear. Callers run startup or init first, which tears down any earlier session, then use open
 * or load; destroy releases the web view, UI manager and SDK. State lives in the one static
 * instance, whose configH5, appURL and signal are read later by SDK event handlers. With
 * isLoadH5AfterInit set, the page opens only after SDK init and carries the token.
 */
package com.alrano.android.h5;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.alrano.android.assi.DefaultCurrentActivityResolver;
import com.alrano.android.assi.ICurrentActivityResolver;
import com.alrano.android.mgsdk.MgAndroidSdkProcessor;
import com.alrano.android.mgsdk.MgSdkConfig;
import com.alrano.event.EventHandler;
import com.alrano.util.android.AndroidUtil;

/**
 * H5应用管理类
 */
public class H5AppManager implements IH5JSCallbackMgSdk {

    /**
     * startup and the event handlers act on this instance through getInstance(), not on the object
     * they were called on.
     */
    static H5AppManager _instance = new H5AppManager();
    String appURL = "";
    H5AppWebviewProxy h5AppWebview;
    H5JSCallbackProcessor h5JSCallbackProcessor;
    LoginShowSignal loginShowSignal;

    public H5UIManager uiManager;


    /**
     * 启动H5App，将H5App以全屏显示；如果需要在其它webview控件上显示H5App请使用open()；
     * @param activity
     * @param appKey
     * @param appURL
     */
    public void startup(Activity activity,
                        String appKey,
                        String appURL){

        // Only AppKey is filled in; every other option keeps the MgSdkConfigH5 default.
        MgSdkConfigH5 configH5 = new MgSdkConfigH5();
        configH5.AppKey = appKey;
        startup(activity,appKey,appURL,configH5);
    }

    public void startup(Activity activity,
                 String appKey,
                 String appURL,
                 MgSdkConfigH5 configH5){

        // Stored before init because the init-result handler may later append the token to it.
        this.appURL = appURL;
        H5AppManager.getInstance().init(activity, configH5);

        // When loading waits for init, ON_MGSDK_EVENT_INIT_SDK_RESULT opens the page instead.
        if(!configH5.isLoadH5AfterInit) {
            H5AppManager.getInstance().getH5AppWebview().open(appURL);
        }
    }

    /**
     * 打开H5App，将H5App显示在MgWebViewProxy上；
     * @param appURL
     */
    public void open(String appURL){
        // Fails until init has created the web view.
        if(h5AppWebview == null){
            throw new RuntimeException("Please init.");
        }
        H5AppManager.getInstance().getH5AppWebview().open(appURL);
    }

    /**
     * 初始化H5App;
     * @param currentActivityResolver
     * @param configH5
     */
    public void init(ICurrentActivityResolver currentActivityResolver,
                     MgSdkConfigH5 configH5) {
        // A repeated init first tears down the previous session through destroy.
        if (h5AppWebview != null) {
            this.destroy();
        }

        // configH5 is stored before the web view and SDK are built because their event handlers
        // read it.
        this.uiManager = new H5UIManager();
        this.configH5 = configH5;
        configActivity(currentActivityResolver.getCurrentActivity(),configH5);

        initWebview(currentActivityResolver,configH5);

        initMgSdk(currentActivityResolver,configH5);
    }

    public void init(Activity activity, MgSdkConfigH5 configH5){
        // Routes a plain Activity through the shared default resolver, replacing whatever Activity
        // it held.
        DefaultCurrentActivityResolver.currentActivity = activity;
        this.init(DefaultCurrentActivityResolver.instance, configH5);
    }

    /**
     * Load H5App by url.
     * @param url
     */
    public void load(String url) {
        this.h5AppWebview.load(url);
    }

    public void destroy() {
        // Teardown runs only while a web view exists, so calling destroy twice or before init does
        // nothing, not even the SDK destroy.
        if (this.h5AppWebview != null) {
            this.h5AppWebview.dispose();
            this.h5AppWebview = null;

            if(uiManager != null){
                uiManager.dispose();
                uiManager = null;
            }else {
                Log.i("H5AppManager", "uiManager is null in dispose");
            }

            loginShowSignal = null;

            MgAndroidSdkProcessor.getInstance().destroy();
        }
    }

    public H5AppWebviewProxy getH5AppWebview(){
        return this.h5AppWebview;
    }

    public static H5AppManager getInstance(){
        return _instance;
    }

    /*
        H5UI
     */

    public boolean showExitGameDialog(Context context){
        // Returns false while no UI manager exists, as before init or after destroy; otherwise the
        // dialog goes to the default resolver's Activity.
        if(this.uiManager != null){
            return this.uiManager.showExitGameDialog(getCurrentActivity());
        }else {
            return false;
        }

    }

    /*
        HGJSBridge callbacks for MGSDK
     */

    class ON_MGSDK_EVENT_INIT_SDK_RESULT implements EventHandler.Action {

        @Override
        public void execute(Object sender, Object data) {
            // With deferred loading, appends the token: "x.html" becomes "x.html?token=T", and
            // "x.html?a=1" becomes "x.html?a=1&token=T".
            if(H5AppManager.this.configH5.isLoadH5AfterInit) {
                String token = MgAndroidSdkProcessor.getInstance().getToken();
                String url = H5AppManager.this.appURL;

                if(H5AppManager.this.appURL.lastIndexOf("?") > 0){
                    url += "&token=" +  token;
                }else {
                    url += "?token=" + token;
                }
                H5AppManager.getInstance().getH5AppWebview().open(url);
            }

            // Under the JavaScript-callback type, init supplies only one half of the signal; under
            // the init-success type, login opens at once.
            if (H5AppManager.this.configH5.loginShowType == MgSdkConfigH5.LOGIN_SHOW_TYPE.SHOW_ON_H5_JAVASCRIPT_CALLBACK) {
                H5AppManager.this.loginShowSignal.setIsSdkInited(true);

            }else if(H5AppManager.this.configH5.loginShowType == MgSdkConfigH5.LOGIN_SHOW_TYPE.SHOW_ON_INIT_SUCCESS){
                MgAndroidSdkProcessor.getInstance().showLogin();
            }
        }
    }

    class ON_MGSDK_EVENT_LOGIN_SUCCESS implements EventHandler.Action {
        @Override
        public void execute(Object sender, Object data) {
            final String userLoginName = MgAndroidSdkProcessor.getInstance().getUserLoginName();
            final String userID = MgAndroidSdkProcessor.getInstance().getUserID();
            final String userLoginID = MgAndroidSdkProcessor.getInstance().getUserLoginID();

            // Only the JavaScript-callback type passes the user fields back to the page.
            if(H5AppManager.this.configH5.loginShowType == MgSdkConfigH5.LOGIN_SHOW_TYPE.SHOW_ON_H5_JAVASCRIPT_CALLBACK){
                H5AppManager.this.h5JSCallbackProcessor.onLoginSuccess(userLoginName,userID,userLoginID);
            }
        }
    }

    @Override
    public void showLogin() {
        // Supplies the JavaScript half of the signal; other login types ignore the page's request.
        if(this.configH5.loginShowType == MgSdkConfigH5.LOGIN_SHOW_TYPE.SHOW_ON_H5_JAVASCRIPT_CALLBACK){
            this.loginShowSignal.setIsJsLoginCallbackCalled(true);
        }
    }

    @Override
    public void showPayment(String digitalGoodsKey, String comment, String callback) {
        MgAndroidSdkProcessor.getInstance().showPayment(digitalGoodsKey,comment,callback);
    }

    MgSdkConfigH5 configH5;

    void initWebview(ICurrentActivityResolver currentActivityResolver,
                     MgSdkConfigH5 configH5){
        // Both sizes are CSS pixels, where -1 means the full screen dimension.
        this.h5AppWebview = new H5AppWebviewProxy(currentActivityResolver, configH5.WidthCssPx, configH5.HeightCssPx);

        this.h5JSCallbackProcessor = new H5JSCallbackProcessor();
        this.h5JSCallbackProcessor.addJavascriptInterface(this.h5AppWebview);

        // Routes the bridge's login and payment requests back to this manager.
        this.h5JSCallbackProcessor.h5JSCallbackMgSdk = this;
    }


    void initMgSdk(ICurrentActivityResolver currentActivityResolver,
                   MgSdkConfig configH5){
        // Configure, then bind the resolver, then start init; the handlers are attached after
        // initSDK returns, so they see only results raised after that point.
        MgAndroidSdkProcessor.getInstance().configSDK(configH5);
        MgAndroidSdkProcessor.getInstance().init(currentActivityResolver);
        MgAndroidSdkProcessor.getInstance().initSDK();

        MgAndroidSdkProcessor.getInstance().EVENT_INIT_SDK_RESULT.add(new ON_MGSDK_EVENT_INIT_SDK_RESULT());
        MgAndroidSdkProcessor.getInstance().EVENT_LOGIN_SUCCESS.add(new ON_MGSDK_EVENT_LOGIN_SUCCESS());

        // Handlers read this signal, so it must exist before an init result is delivered.
        this.loginShowSignal = new LoginShowSignal();
    }

    void configActivity(Activity activity, MgSdkConfigH5 configH5){
        DefaultCurrentActivityResolver.currentActivity = activity;
        // Applies the keep-unlocked setting to that Activity.
        AndroidUtil.setKeepUnLockScreen(activity,configH5.keepScreenUnLock);
    }

    // shows the login once both the SDK init and the JS login request have arrived
    class  LoginShowSignal{
        boolean isJsLoginCallbackCalled = false;
        boolean isSdkInited = false;

        /**
         * Whichever setter runs second finds the other flag already true and opens the login,
         * while the first only records; each further true call shows it again.
         */
        public void setIsJsLoginCallbackCalled(boolean value){
            isJsLoginCallbackCalled = value;

            if(isSdkInited){
                showLogin();
            }
        }

        public void setIsSdkInited(boolean value){
            isSdkInited = value;

            if(isJsLoginCallbackCalled){
                showLogin();
            }
        }

        void showLogin(){
            MgAndroidSdkProcessor.getInstance().showLogin();
        }
    }

    /**
     * Always reads the default resolver, even when init was given a different one.
     */
    Activity getCurrentActivity(){

        return  DefaultCurrentActivityResolver.instance.getCurrentActivity();
    }

}
