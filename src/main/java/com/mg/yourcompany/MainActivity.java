/*
 * Sample host activity. On create it goes full screen, loads its layout and starts the hosted H5
 * game with a local login mode; on destroy it tears down the H5 manager and then the SDK. The back
 * key opens the manager's exit dialog. testMGSDK is an SDK-only path whose handlers chain a
 * successful init to login and then to a test payment.
 */
package com.mg.yourcompany;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.alrano.android.assi.DefaultCurrentActivityResolver;
import com.alrano.android.h5.H5AppManager;
import com.alrano.android.h5.MgSdkConfigH5;
import com.alrano.android.mgsdk.MgAndroidSdkProcessor;
import com.alrano.android.mgsdk.MgSdkConfig;
import com.alrano.event.EventHandler;
import com.alrano.mgh5webandroidsdkproject.MgSdkConfig_Test;

public class MainActivity extends BaseActivity {

    TextView textView;
    Button btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window win=getWindow();
        // requestWindowFeature must run before setContentView, so the layout is set after it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main);

        testH5App();
    }

    @Override
    protected void onDestroy() {
        // Releases the H5 game and the SDK singletons before the activity itself goes away.
        testH5AppEnd();
        // Needed when no web view was created, because the H5 teardown destroys the SDK only if
        // one exists.
        testMGSDKEnd();
        super.onDestroy();
    }

    void testMGSDK(){
        // The SDK reads the Activity through the default resolver, so this is set before init.
        DefaultCurrentActivityResolver.currentActivity = this;
        MgAndroidSdkProcessor.getInstance().init(
                DefaultCurrentActivityResolver.instance);

        MgSdkConfig_Test sdkConfig = new MgSdkConfig_Test();
        MgAndroidSdkProcessor.getInstance().configSDK(sdkConfig);

        // Handlers are attached before initSDK so that the init result is not missed.
        MgAndroidSdkProcessor.getInstance().EVENT_INIT_SDK_RESULT.add(new OnEVENT_SDK_INITED());
        MgAndroidSdkProcessor.getInstance().EVENT_LOGIN_SUCCESS.add(new OnEVENT_LOGIN_SUCCESS());
        MgAndroidSdkProcessor.getInstance().EVENT_PAYMENT_RESULT.add(new OnEVENT_PAYMENT_RESULT());

        MgAndroidSdkProcessor.getInstance().initSDK();
    }

    void testMGSDKEnd() {
        MgAndroidSdkProcessor.getInstance().destroy();
    }

    void testH5App() {
        MgSdkConfigH5 configH5 = new MgSdkConfigH5();
        configH5.AppKey = "YOUR_APP_KEY";
        // The key goes both into the config and, as a separate argument, into startup.
        configH5.loginMode = MgSdkConfig.LOGIN_MODE_LOCAL;
        H5AppManager.getInstance()
                .startup(this,
                        configH5.AppKey,
                        "https://h5game.example/mggame/web-mobile/index.html",
                        configH5);

    }

    void testH5AppEnd(){
        H5AppManager.getInstance().destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            H5AppManager.getInstance().showExitGameDialog(getCurrentActivity());
        }else {
            return super.onKeyDown(keyCode, event);
        }

        // Back is reported as handled; other keys report what super did with them.
        return true;
    }

    class OnEVENT_SDK_INITED implements EventHandler.Action {
        @Override
        public void execute(Object sender, Object data) {
            System.out.println("初始化成功：" + data);
            // Chains a successful init straight into the login screen.
            MgAndroidSdkProcessor.getInstance().showLogin();
        }
    }

    class OnEVENT_LOGIN_SUCCESS implements EventHandler.Action {
        @Override
        public void execute(Object sender, Object data) {
            // After login, requests a payment for a fixed goods key with an empty comment.
            MgAndroidSdkProcessor.getInstance().showPayment("00F9B3BACEDCFBD", "");
            System.out.println("登录成功:" + data);
        }
    }

    class OnEVENT_PAYMENT_RESULT implements EventHandler.Action {
        @Override
        public void execute(Object sender, Object data) {
            System.out.println("支付完成：" + data);
        }
    }

}
