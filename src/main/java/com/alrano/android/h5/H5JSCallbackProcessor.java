/*
 * Exposes a Java object to page JavaScript under the name "external", turns its calls into login
 * and payment requests on an IH5JSCallbackMgSdk, and carries login results back to the page. The
 * constructor's type picks one of two bridge variants before addJavascriptInterface runs: the UWP
 * variant takes a single notify string, while the H5 variant has separate store and login methods.
 * addJavascriptInterface must run before onLoginSuccess or onPaymentResult, which call the chosen
 * variant. Only the UWP variant writes a login result back into the page.
 */
package com.alrano.android.h5;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.alrano.android.webview.MgWebViewProxy;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class H5JSCallbackProcessor {
    /**
     * Type codes for the constructor; the no-argument constructor picks the UWP variant.
     */
    public static int JS_INTERFACE_TYPE_UWP = 1;

    public static int JS_INTERFACE_TYPE_H5 = 2;
    public IH5JSCallbackMgSdk h5JSCallbackMgSdk;
    MgWebViewProxy webview;
    int jsInterfaceType = -1;


    public H5JSCallbackProcessor(){
        jsInterfaceType = JS_INTERFACE_TYPE_UWP;
    }

    public H5JSCallbackProcessor(int jsInterfaceType){
        this.jsInterfaceType = jsInterfaceType;
    }

    IMgSdkJavascriptInterface mgSdkJavascriptInterface;
    public void addJavascriptInterface(MgWebViewProxy webviewProxy){
        // The type fixed at construction picks the variant, and the chosen object is kept for the
        // result callbacks below.
        if(jsInterfaceType == JS_INTERFACE_TYPE_H5){
            mgSdkJavascriptInterface =  new H5AppWebviewMgSdkJavascriptInterface();
        }else if(jsInterfaceType == JS_INTERFACE_TYPE_UWP){
            mgSdkJavascriptInterface =  new H5AppWebviewMgSdkUWPJavascriptInterface();
        }
        // Registered as "external", so page script reaches it as external.notify(...) or
        // external.OpenMgStore(...).
        webviewProxy.addJavascriptInterface(mgSdkJavascriptInterface, "external");
        this.webview = webviewProxy;
    }

    public void onLoginSuccess(final String userLoginName,
                                final String userID,
                                final String userLoginID){

        // Requires addJavascriptInterface to have run, since it calls the variant chosen there.
        mgSdkJavascriptInterface.onLoginSuccess(userLoginName,userID,userLoginID);
    }

    public void onPaymentResult(){
        mgSdkJavascriptInterface.onPaymentResult();
    }


    class H5AppWebviewMgSdkUWPJavascriptInterface implements IMgSdkJavascriptInterface{

        /**
         * "login" and "advertisement" are literal commands; any other string must be a JSON object
         * holding DigitalGoodsKey, CallbackId and Comment, or a JSONException is thrown.
         */
        @JavascriptInterface
        public void notify(String str) throws JSONException {

            if( h5JSCallbackMgSdk == null){
                return;
            }

            if("login".equals(str)){
                h5JSCallbackMgSdk.showLogin();
                return;
            }
            if("advertisement".equals(str)){
                return;
            }

            JSONObject jsonObject=new JSONObject(str);
            String digitalGoodsKey = jsonObject.getString("DigitalGoodsKey");
            String callback=jsonObject.getString("CallbackId");
            String comment=jsonObject.getString("Comment");

            // The comment is URL-encoded as UTF-8 before it reaches showPayment, so "a b" becomes
            // "a+b".
            try {
                comment = URLEncoder.encode(comment, "utf-8");
            }catch (UnsupportedEncodingException e){
                Log.e("H5JSCallbackProcessor", e.getMessage()+ "\n" + e.getStackTrace());
            }

            h5JSCallbackMgSdk.showPayment(digitalGoodsKey, comment, callback);
        }

        public void onLoginSuccess(final String userLoginName,
                                   final String userID,
                                   final String userLoginID)
        {

            String jsStr;
            // JSONObject.quote wraps and escapes each value, so the page runs a call such as
            // MG_CallBack("u","1","2").
            jsStr = "MG_CallBack(" + JSONObject.quote(userLoginName) + "," + JSONObject.quote(userID) + "," + JSONObject.quote(userLoginID) + ")";
            webview.executeJS(jsStr, null);
        }

        public void onPaymentResult(){
            //noop
        }

        @JavascriptInterface
        public String toString(){
            return "H5AppWebviewMgSdkUWPJavascriptInterface";
        }
    }

    class H5AppWebviewMgSdkJavascriptInterface implements IMgSdkJavascriptInterface {

        /*
        showPayment(digitalGoodsKey, comment, callback)
         */
        @JavascriptInterface
        public void OpenMgStore(String json) throws JSONException {
            JSONObject jsonObject=new JSONObject(json);
            String digitalGoodsKey = jsonObject.getString("goodsKey");
            String callback=jsonObject.getString("callback");
            String comment=jsonObject.getString("comment");

            try {
                comment = URLEncoder.encode(comment, "utf-8");
            }catch (UnsupportedEncodingException e){
                Log.e("H5JSCallbackProcessor", e.getMessage()+ "\n" + e.getStackTrace());
            }


            if( h5JSCallbackMgSdk != null){
                h5JSCallbackMgSdk.showPayment(digitalGoodsKey, comment, callback);
            }
        }

        @JavascriptInterface
        public void OpenMgLogin(){
            if(h5JSCallbackMgSdk != null){
                h5JSCallbackMgSdk.showLogin();
            }
        }

        /**
         * This variant sends nothing back to the page on login or payment.
         */
        public void onLoginSuccess(final String userLoginName,
                                   final String userID,
                                   final String userLoginID){


        }

        public void onPaymentResult(){

        }
    }

    /**
     * Result path from Java back to the page, implemented by both variants.
     */
    interface IMgSdkJavascriptInterface {
        void onLoginSuccess(final String userLoginName,
                             final String userID,
                             final String userLoginID);

        void onPaymentResult();
    }
}
