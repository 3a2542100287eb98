/*
 * Bridges a Unity host and the MgAndroidSdkProcessor returned by getInstance(). The constructor
 * creates one Unity2Android, passes it to the processor's init, and subscribes three handlers to
 * the processor's init, login and payment events. Unity requests arrive through fromUnity and are
 * dispatched by message ID to processor calls. Processor results come back through the handlers,
 * which pass the payload unchanged to callUnity under a matching result ID. Each construction adds
 * three more handlers to the processor's events.
 */
package com.alrano.android.mgsdk;

import android.util.Log;

import com.alrano.android.assi.Unity2Android;
import com.alrano.event.EventHandler;
import com.alrano.util.android.AndroidUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MgH5WebSdkUnity2Android{
    Unity2Android unity2Android;
    public MgH5WebSdkUnity2Android() {
        unity2Android = new Unity2Android();
        final MgAndroidSdkProcessor processor = MgAndroidSdkProcessor.getInstance();
        processor.init(unity2Android);
        processor.EVENT_LOGIN_SUCCESS.add(new OnEVENT_LOGIN_SUCCESS());
        processor.EVENT_PAYMENT_RESULT.add(new OnEVENT_PAYMENT_RESULT());
        processor.EVENT_INIT_SDK_RESULT.add(new OnEVENT_SDK_INITED());
    }

    //region H5需要的消息ID
    final String MESSAGE_INIT = "MESSAGE_INIT";
    final String MESSAGE_LOGIN = "MESSAGE_LOGIN";
    final String MESSAGE_PAYMENT = "MESSAGE_PAYMENT";

    /**
     * Outgoing IDs, sent to Unity by callUnity from the three event handlers below.
     */
    final String MESSAGE_INIT_SDK_RESULT = "MESSAGE_INIT_SDK_RESULT";
    final String MESSAGE_LOGIN_SUCCESS = "MESSAGE_LOGIN_SUCCESS";
    final String MESSAGE_PAYMENT_RESULT = "MESSAGE_PAYMENT_RESULT";
    final String MESSAGE_CLOSE_WINDOW = "MESSAGE_CLOSE_WINDOW";
    //endregion

    public void callUnity(String messageID, String message) {
        // Every outgoing message is logged with its full payload before it is forwarded.
        Log.i("MgH5WebSdkUnity2Android", "callUnity:messageID=" + messageID + ",message=" + message);
        unity2Android.callUnity(messageID, message);
    }

    /**
     * Static, so it can be called without an instance; it only delegates to AndroidUtil.
     */
    public static boolean isLanguageChinese() {
        return AndroidUtil.isLanguageChinese();
    }

    //接收Unity来的消息
    public void fromUnity(String messageID, String message) {
        // IDs are matched with equals, so they are case-sensitive, and a null messageID throws
        // NullPointerException here.
        if (messageID.equals(MESSAGE_INIT)) {
            //初始化
            if (message != null && !message.isEmpty()) {
                MgSdkConfig cfg = MgSdkConfig.fromJson(message);
                if (cfg != null) {
                    cfg.isUnity = true;
                    // loginMode is overwritten after parsing, so nothing in the JSON can select
                    // the H5 web login mode on this path.
                    cfg.loginMode = MgSdkConfig.LOGIN_MODE_LOCAL;//这里强制设置为本地模式
                    MgAndroidSdkProcessor.getInstance().configSDK(cfg);
                }
            }
            MgAndroidSdkProcessor.getInstance().initSDK();
        } else if (messageID.equals(MESSAGE_LOGIN)) {
            //调起登录界面
            MgAndroidSdkProcessor.getInstance().showLogin();
        } else if (messageID.equals(MESSAGE_PAYMENT)) {
            try {
                // The payment payload must be a JSON object with string fields goodsKey and
                // comment, e.g. {"goodsKey":"k1","comment":"u42"}; malformed JSON or a missing
                // field throws JSONException, which is only printed, and no payment is shown.
                JSONObject jsonObject = new JSONObject(message);
                String product_key = jsonObject.getString("goodsKey");
                String userInfo = jsonObject.getString("comment");
                MgAndroidSdkProcessor.getInstance().showPayment(product_key, userInfo);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (messageID.equals(MESSAGE_CLOSE_WINDOW)) {
            MgAndroidSdkProcessor.getInstance().closeWindow();

        } else {
            // Unrecognised IDs are logged and otherwise ignored.
            Log.i("MgH5WebSdkUnity2Android", "fromUnity:messageID=" + messageID + ",message=" + message);
        }
    }


    void parseMessage(String message, String[] arr) {
        int idx_split = message.indexOf(",");
        arr[0] = substring(message, 0, idx_split - 1);
        arr[1] = substring(message, idx_split + 1, message.length() - idx_split - 1);
    }

    String substring(String str, int pos, int endpos) {
        int len = str.length();
        if (str == null || len == 0) {
            return "";
        }
        if (endpos < pos) return "";
        if (pos < 0) pos = 0;
        if (endpos + 1 >= len) endpos = len - 1;
        return str.substring(pos, endpos);
    }

    //********************* Callbacks *****************
    class OnEVENT_SDK_INITED implements EventHandler.Action {
        @Override
        public void execute(Object sender, Object object) {
            // The event payload must be a String; any other type throws ClassCastException before
            // anything reaches Unity.
            String json = (String) object;
            Log.i("MgH5WebSdkUnity2Android", "初始化结果：" + json);
            callUnity(MESSAGE_INIT_SDK_RESULT, json);
        }
    }

    //on 登录成功
    class OnEVENT_LOGIN_SUCCESS implements EventHandler.Action {
        @Override
        public void execute(Object sender, Object json_LoginResult) {
            Log.i("MgH5WebSdkUnity2Android", "登录成功" );
            // The login result is forwarded as-is, so Unity receives the same JSON text the
            // processor raised.
            callUnity(MESSAGE_LOGIN_SUCCESS, (String) json_LoginResult);
        }
    }

    //on 支付结果
    class OnEVENT_PAYMENT_RESULT implements EventHandler.Action {
        @Override
        public void execute(Object sender, Object json_payResult) {
            Log.i("MgH5WebSdkUnity2Android", "支付结果：" + json_payResult);
            // Payment results, including failures, are forwarded under one ID; Unity has to read
            // the payload to tell them apart.
            callUnity(MESSAGE_PAYMENT_RESULT, (String) json_payResult);
        }
    }

    //********************* Callbacks End *****************
}
