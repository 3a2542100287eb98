/*
 * Checks the Unity side under Robolectric. UnityPlayer is pointed at a test activity, and every
 * message sent to Unity is read back from the UnityPlayer log tag. The first test drives init,
 * login, payment and window closing through MgH5WebSdkUnity2Android and checks the exact message
 * each SDK event produces. The second checks Unity2Android's sending and receiving of messages,
 * its toast and its alert.
 */
package com.alrano.android.mgsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.webkit.WebView;

import com.alrano.TestSupport;
import com.alrano.android.assi.Unity2Android;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {
    /**
     * Each message to Unity is logged with this receiver prefix, then the message name, a comma
     * and its data.
     */
    static final String RECEIVER = "com.alrano.android.interop.UnityAndroidInterOpMessageReceiver.fromAndroid: ";
    Activity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.useServiceStandIn();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
    }

    @After
    public void tearDown() {
        // The SDK instance is shared, so its window and handlers are dropped after each test.
        MgAndroidSdkProcessor.getInstance().destroy();
    }

    static List<String> sentToUnity() {
        // Logs build up during a test, so indexes 0, 1 and 2 below are the first three messages
        // sent.
        return ShadowLog.getLogsForTag("UnityPlayer").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void unityMessagesDriveTheSdkAndItsEventsGoBackToUnity() throws Exception {
        MgH5WebSdkUnity2Android bridge = new MgH5WebSdkUnity2Android();
        bridge.fromUnity("MESSAGE_INIT", "{\"AppKey\":\"U1\",\"CallbackId\":\"cbU\",\"productIDMap\":{\"Gem_01\":\"P1\"}}");
        TestSupport.idleUntil(() -> !sentToUnity().isEmpty());
        String token = MgAndroidSdkProcessor.getInstance().getToken();
        // The init result is passed on as JSON with code 0 and the token the SDK stored.
        assertEquals(RECEIVER + "MESSAGE_INIT_SDK_RESULT,{\"code\":0,\"token\":\"" + token + "\"}", sentToUnity().get(0));

        // Local login is forced whatever the JSON says.
        bridge.fromUnity("MESSAGE_LOGIN", "");
        // AppKey U1 from the init JSON now goes with every page request.
        WebView window = TestSupport.findWebView(activity, "/login?AppKey=U1&token=" + token + "&loginMode=2");
        String login = "{\"userLoginName\":\"u\",\"userID\":\"1\",\"userLoginID\":\"L1\"}";
        TestSupport.runPageScript(window, "external", "external.onLoginSuccess('" + login + "')");
        assertEquals(RECEIVER + "MESSAGE_LOGIN_SUCCESS," + login, sentToUnity().get(1));

        bridge.fromUnity("MESSAGE_PAYMENT", "{\"goodsKey\":\"Gem_01\"}");
        // A payment message without a comment opens no payment window.
        assertNull(TestSupport.findWebView(activity, "/payment"));
        bridge.fromUnity("MESSAGE_PAYMENT", "{\"goodsKey\":\"Gem_01\",\"comment\":\"c1\"}");
        // The init JSON's productIDMap turns Gem_01 into P1, and the callback falls back to
        // CallbackId cbU.
        String paymentUrl = MgAndroidSdkProcessor.serviceUrl + "/payment?AppKey=U1&token=" + token
                + "&goodsKey=P1&comment=c1&callback=cbU";
        assertNotNull(TestSupport.findWebView(activity, paymentUrl));
        // window still refers to the one WebView, which now holds the payment page.
        TestSupport.pageLoaded(window);
        // Running the payment page's own scripts makes it report an unpaid result, code 1, through
        // `external`.
        TestSupport.runPagesScripts(window, paymentUrl);
        assertEquals(RECEIVER + "MESSAGE_PAYMENT_RESULT,{\"code\":1,\"msg\":\"unpaid\",\"goodsKey\":\"P1\",\"callback\":\"cbU\"}",
                sentToUnity().get(2));
        // Any payment result closes the window.
        assertFalse(window.isShown());

        // The window is shown again so the close message has something to hide.
        TestSupport.pageLoaded(window);
        bridge.fromUnity("MESSAGE_CLOSE_WINDOW", "");
        assertFalse(window.isShown());
        bridge.fromUnity("MESSAGE_OTHER", "x");
        // A message the bridge does not know sends nothing to Unity, so only the three earlier
        // messages are logged.
        assertEquals(3, sentToUnity().size());
    }

    @Test
    public void unity2AndroidCallsUnityAndShowsOnUnitysActivity() {
        Unity2Android unity = new Unity2Android();
        unity.callUnity("a", "b");
        // callUnity sends the name and data joined by a comma.
        assertEquals(List.of(RECEIVER + "a,b"), sentToUnity());

        List<String[]> fromUnity = new ArrayList<>();
        unity.EVENT_MESSAGE_FROM_UNITY.add((sender, value) -> fromUnity.add(value));
        unity.fromUnity("m", "e");
        // A message from Unity is raised as a two-element array of name and data.
        assertArrayEquals(new String[]{"m", "e"}, fromUnity.get(0));

        unity.showToast("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        unity.showAlert("alert");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("alert", shadowOf(dialog).getTitle());
    }
}
