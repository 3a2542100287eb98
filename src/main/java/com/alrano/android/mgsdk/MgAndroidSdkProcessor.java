/*
 * Drives the MG service through one shared instance. init must be given an activity resolver
 * before initSDK, showLogin or showPayment, since each of those asks it for the current activity.
 * initSDK sends device details to the service's init page and stores the token from the reply.
 * Login and payment then open service pages, carrying that token, in one lazily built
 * MgWebViewProxy. The pages answer through the `external` bridge, whose handlers move to the UI
 * thread, update the user fields, close the window and raise the matching event. destroy disposes
 * the window and clears every event's handlers.
 */
package com.alrano.android.mgsdk;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.alrano.android.assi.DeviceInfo;
import com.alrano.android.assi.ICurrentActivityResolver;
import com.alrano.android.webview.MgWebViewProxy;
import com.alrano.event.EventHandler;
import com.alrano.net.URLLoader;
import com.alrano.util.net.HttpClient;

import org.json.JSONObject;


/**
 * The MG SDK: init request to the MG service, and its login and payment pages in an SDK web
 * window. Results come back as events whose data is the JSON string the service answered.
 */
public class MgAndroidSdkProcessor {

    /**
     * Address of the MG service; by default the stand-in on this machine (see README).
     */
    public static String serviceUrl = "http://localhost:8765";

    /**
     * Created eagerly; every caller of getInstance shares the token, user fields, window and
     * handlers below.
     */
    static MgAndroidSdkProcessor _instance = new MgAndroidSdkProcessor();

    public static MgAndroidSdkProcessor getInstance() {
        return _instance;
    }

    public EventHandler EVENT_INIT_SDK_RESULT = new EventHandler();
    public EventHandler EVENT_LOGIN_SUCCESS = new EventHandler();
    public EventHandler EVENT_PAYMENT_RESULT = new EventHandler();

    ICurrentActivityResolver currentActivityResolver;
    /**
     * Defaults until configSDK runs. configSDK keeps the caller's own object, so later changes to
     * it are seen here too.
     */
    MgSdkConfig config = new MgSdkConfig();
    /**
     * Built on first use by getWindow and kept until destroy, so login and payment reuse one
     * window.
     */
    MgWebViewProxy window;

    /**
     * Empty until an init reply carries a token. showLogin and showPayment send whatever is here,
     * so calling them before the init result arrives sends an empty token.
     */
    String token = "";
    String userLoginName = "";
    String userID = "";
    String userLoginID = "";

    public void init(ICurrentActivityResolver currentActivityResolver) {
        this.currentActivityResolver = currentActivityResolver;
    }

    public void configSDK(MgSdkConfig config) {
        this.config = config;
    }

    /**
     * The result is raised later, on the UI thread, once the service has answered.
     */
    public void initSDK() {
        // The activity is taken once, and the reply is later posted to that same activity's UI
        // thread.
        final Activity activity = currentActivityResolver.getCurrentActivity();
        DeviceInfo.initStatic(activity);

        URLLoader loader = new URLLoader();
        loader.EVENT_COMPLETE.add(new EventHandler.Action() {
            @Override
            public void execute(Object sender, final Object data) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // optString gives an empty string when the reply has no token field,
                            // so such a reply clears the stored token. A reply that is not JSON
                            // keeps the old token and is only logged.
                            token = new JSONObject((String) data).optString("token");
                        } catch (Exception e) {
                            Log.e("MgAndroidSdkProcessor", "init result: " + data);
                        }
                        // Raised whether or not parsing worked, with the raw reply string as data,
                        // so listeners must read the code themselves.
                        EVENT_INIT_SDK_RESULT.execute(MgAndroidSdkProcessor.this, data);
                    }
                });
            }
        });
        // With AppKey K1 this requests serviceUrl + "/init?AppKey=K1&sdkflag=..." and the device
        // fields follow in the order listed.
        loader.load(createServiceUrl("init",
                "AppKey", config.AppKey,
                "sdkflag", DeviceInfo.sdkflag,
                "packagename", DeviceInfo.packagename,
                "packageversion", DeviceInfo.packageversion,
                "cid", DeviceInfo.cid,
                "advertisingId", DeviceInfo.advertisingId,
                "appid", DeviceInfo.appid,
                "aSHWID", DeviceInfo.aSHWID));
    }

    public void showLogin() {
        // loginMode goes out as its number; the tests see loginMode=1 for a default MgSdkConfig.
        openWindow(createServiceUrl("login",
                "AppKey", config.AppKey,
                "token", token,
                "loginMode", String.valueOf(config.loginMode)));
    }

    public void showPayment(String goodsKey, String comment) {
        // Falls back to the configured CallbackId as the callback.
        showPayment(goodsKey, comment, config.CallbackId);
    }

    public void showPayment(String goodsKey, String comment, String callback) {
        // The game's goods key is replaced by its mapped product key when one exists. For example,
        // with productIDMap {Gem_01: P1}, Gem_01 goes out as goodsKey=P1, and unmapped keys go out
        // unchanged.
        openWindow(createServiceUrl("payment",
                "AppKey", config.AppKey,
                "token", token,
                "goodsKey", config.getProductKeyOrOriginalKey(goodsKey),
                "comment", comment,
                "callback", callback));
    }

    public void closeWindow() {
        // Does nothing before the first window has been built.
        if (window != null) {
            window.close();
        }
    }

    /**
     * Handlers are dropped too, so an init after this adds them once again.
     */
    public void destroy() {
        if (window != null) {
            window.dispose();
            // Nulling the field makes the next getWindow build a new window that uses the config
            // current at that time.
            window = null;
        }
        EVENT_INIT_SDK_RESULT.clear();
        EVENT_LOGIN_SUCCESS.clear();
        EVENT_PAYMENT_RESULT.clear();
    }

    public String getToken() {
        return token;
    }

    public String getUserLoginName() {
        return userLoginName;
    }

    public String getUserID() {
        return userID;
    }

    public String getUserLoginID() {
        return userLoginID;
    }

    /**
     * The page's bridge calls come on a background thread; the window lives on the UI thread.
     */
    void openWindow(final String url) {
        // getWindow is called inside the runnable, so the window is also built on the UI thread.
        currentActivityResolver.getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getWindow().open(url);
            }
        });
    }

    MgWebViewProxy getWindow() {
        if (window == null) {
            window = new MgWebViewProxy();
            window.setCurrentActivityResolver(currentActivityResolver);
            // One config value sets the scale on both axes.
            window.initialScaleX = window.initialScaleY = config.initialScale;
            // The service's pages answer through this object.
            window.addJavascriptInterface(new ServiceJavascriptInterface(), "external");
            // Each new window covers the whole screen and has a close button.
            window.resizeFullScreen();
            window.SetIsNeedCloseButton(true);
        }
        return window;
    }

    static String createServiceUrl(String page, String... namesAndValues) {
        HttpClient.HttpRequestData requestData = new HttpClient.HttpRequestData();
        requestData.baseUrl = serviceUrl + "/" + page;
        // Values go in as they are: the callers pass them URL-safe (H5JSCallbackProcessor encodes
        // the comment, DeviceInfo.getASHWID drops "/" and ":").
        for (int i = 0; i < namesAndValues.length; i += 2) {
            // namesAndValues must hold name and value pairs; with an odd count the last name's
            // missing value makes this index past the end.
            requestData.setHttpArgs(namesAndValues[i], namesAndValues[i + 1]);
        }
        // The tests show the result as, for example,
        // /payment?AppKey=U1&token=...&goodsKey=P1&comment=c1&callback=cbU, with pairs in call
        // order.
        return requestData.baseUrl + requestData.createUrl();
    }

    /**
     * getWindow registers this object as `external`, so pages call external.onLoginSuccess and
     * external.onPaymentResult.
     */
    class ServiceJavascriptInterface {
        @JavascriptInterface
        public void onLoginSuccess(final String json) {
            currentActivityResolver.getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // All three fields are required. If one is missing, the fields read before
                        // it are already updated, the error is logged, and the method returns
                        // without closing the window or raising the event.
                        JSONObject result = new JSONObject(json);
                        userLoginName = result.getString("userLoginName");
                        userID = result.getString("userID");
                        userLoginID = result.getString("userLoginID");
                    } catch (Exception e) {
                        Log.e("MgAndroidSdkProcessor", "login result: " + json);
                        return;
                    }
                    // The window is closed before the event is raised, so handlers find it already
                    // hidden.
                    closeWindow();
                    EVENT_LOGIN_SUCCESS.execute(MgAndroidSdkProcessor.this, json);
                }
            });
        }

        @JavascriptInterface
        public void onPaymentResult(final String json) {
            currentActivityResolver.getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The result is passed on unparsed; any answer, a failure code included,
                    // closes the window.
                    closeWindow();
                    EVENT_PAYMENT_RESULT.execute(MgAndroidSdkProcessor.this, json);
                }
            });
        }
    }
}
