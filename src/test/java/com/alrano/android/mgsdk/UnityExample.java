/*
 * Sends the bridge Unity's messages in the order they depend on: init first, with the test waiting
 * for a reply to Unity before going on, then login, whose success is played into the login window,
 * then payment, whose page loads in that same window and whose scripts are run so its result goes
 * back, and then close. Every reply to Unity is kept as a log line under the UnityPlayer tag and
 * printed at the end.
 */
package com.alrano.android.mgsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.alrano.TestSupport;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Does Unity's part, which can't be had here: sends the bridge Unity's messages, plays the MG
 * pages' answers where Robolectric runs no page script, and prints what reached Unity. Run: see
 * README.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    @Test
    public void run() throws Exception {
        TestSupport.useServiceStandIn();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The bridge's constructor takes no activity, so this static field is the only place this
        // example gives it one, and it must be set before the first message.
        UnityPlayer.currentActivity = activity;
        MgH5WebSdkUnity2Android bridge = new MgH5WebSdkUnity2Android();

        // productIDMap links the goods key Unity uses to a product id; the payment message below
        // names only Gem_01, so this map is what ties it to that product.
        bridge.fromUnity("MESSAGE_INIT", "{\"AppKey\":\"UNITY_APP_KEY\",\"CallbackId\":\"cb\",\"productIDMap\":{\"Gem_01\":\"00F9B3BACEDCFBD\"}}");
        // The first message to Unity is taken as the init reply; login is sent only after it,
        // since login waits for a finished init.
        TestSupport.idleUntil(() -> !ShadowLog.getLogsForTag("UnityPlayer").isEmpty());

        bridge.fromUnity("MESSAGE_LOGIN", "");
        WebView window = TestSupport.findWebView(activity, "/login");
        // Robolectric runs no page script, so the login page's success call is run directly
        // against the window's external object.
        TestSupport.runPageScript(window, "external",
                "external.onLoginSuccess(JSON.stringify({userLoginName:'player',userID:'id_player',userLoginID:'login_player'}))");

        bridge.fromUnity("MESSAGE_PAYMENT", "{\"goodsKey\":\"Gem_01\",\"comment\":\"order1\"}");
        // Payment loads into the same window as login; its last loaded URL is fed to the page
        // runner so the payment result reaches Unity.
        TestSupport.runPagesScripts(window, shadowOf(window).getLastLoadedUrl());
        bridge.fromUnity("MESSAGE_CLOSE_WINDOW", "");

        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            System.out.println("to Unity: " + item.msg);
        }
    }
}
