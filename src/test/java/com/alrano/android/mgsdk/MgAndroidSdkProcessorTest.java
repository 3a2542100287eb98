/*
 * Exercises MgAndroidSdkProcessor against a local MG service. Each test points the resolver at a
 * fresh activity and initialises the shared SDK, and tearDown destroys it so no window or event
 * handler reaches the next test. initWith sets an AppKey, runs initSDK and runs the main looper
 * until the reply arrives.
 */
package com.alrano.android.mgsdk;

import static org.junit.Assert.*;

import android.app.Activity;
import android.webkit.WebView;

import com.alrano.TestSupport;
import com.alrano.android.assi.DefaultCurrentActivityResolver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MgAndroidSdkProcessorTest {
    /**
     * This instance is shared by every test, so tearDown must destroy it.
     */
    MgAndroidSdkProcessor sdk = MgAndroidSdkProcessor.getInstance();
    Activity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.useServiceStandIn();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        DefaultCurrentActivityResolver.currentActivity = activity;
        sdk.init(DefaultCurrentActivityResolver.instance);
    }

    @After
    public void tearDown() {
        sdk.destroy();
    }

    JSONObject initWith(String appKey) throws Exception {
        MgSdkConfig config = new MgSdkConfig();
        config.AppKey = appKey;
        sdk.configSDK(config);
        // Each call records into a new list made before initSDK, so get(0) is this call's own
        // reply even while earlier calls' handlers are still attached.
        List<Object> inits = TestSupport.record(sdk.EVENT_INIT_SDK_RESULT);
        sdk.initSDK();
        TestSupport.idleUntil(() -> !inits.isEmpty());
        return new JSONObject((String) inits.get(0));
    }

    @Test
    public void initGetsATokenFromTheServiceAndAnEmptyAppKeyIsRefused() throws Exception {
        JSONObject reply = initWith("K1");
        assertEquals(0, reply.getInt("code"));
        assertEquals(reply.getString("token"), sdk.getToken());
        // Each init gets a new token, and the SDK replaces the stored one.
        assertNotEquals(sdk.getToken(), initWith("K2").getString("token"));

        // An empty AppKey is refused with code 1.
        assertEquals(1, initWith("").getInt("code"));
    }

    @Test
    public void loginResultFillsTheUserAndClosesTheWindow() throws Exception {
        initWith("K1");
        List<Object> logins = TestSupport.record(sdk.EVENT_LOGIN_SUCCESS);
        sdk.showLogin();
        // Matching the full query shows showLogin sends AppKey, the token from init and the
        // default loginMode 1, in that order.
        WebView window = TestSupport.findWebView(activity, "/login?AppKey=K1&token=" + sdk.getToken() + "&loginMode=1");
        // Robolectric's WebView never reports a load by itself, so the test reports one before
        // checking the window is shown.
        TestSupport.pageLoaded(window);
        assertTrue(window.isShown());

        String json = "{\"userLoginName\":\"bob\",\"userID\":\"7\",\"userLoginID\":\"L7\"}";
        // The test runs on the main thread, so runOnUiThread runs the handler at once and the
        // checks below see its effects.
        TestSupport.runPageScript(window, "external", "external.onLoginSuccess('" + json + "')");
        assertEquals(json, logins.get(0));
        assertEquals("bob", sdk.getUserLoginName());
        assertEquals("7", sdk.getUserID());
        assertEquals("L7", sdk.getUserLoginID());
        assertFalse(window.isShown());
    }

    @Test
    public void closeWindowHidesItAndDestroyDisposesItAndDropsHandlers() throws Exception {
        // There is no init here, so the payment URL carries whatever token the shared instance
        // holds.
        sdk.showPayment("Gem_01", "c", "cb");
        WebView window = TestSupport.findWebView(activity, "/payment");
        TestSupport.pageLoaded(window);
        assertTrue(window.isShown());
        sdk.closeWindow();
        assertFalse(window.isShown());

        List<Object> payments = TestSupport.record(sdk.EVENT_PAYMENT_RESULT);
        sdk.destroy();
        // destroy removes the window from the activity, so no WebView with that URL remains.
        assertNull(TestSupport.findWebView(activity, "/payment"));
        // The handler added before destroy is gone, so raising the event records nothing.
        sdk.EVENT_PAYMENT_RESULT.execute(sdk, "{}");
        assertTrue(payments.isEmpty());
    }
}
