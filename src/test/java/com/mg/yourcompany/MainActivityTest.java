/*
 * Drives MainActivity and the H5AppManager and MgAndroidSdkProcessor singletons under Robolectric
 * after TestSupport.useServiceStandIn(). It checks the window set up at start, the back-key exit
 * dialog, and how the game page's notify calls open the SDK login and payment windows. It also
 * checks the order between init and login, loading the game URL after init with the token, and the
 * manager's startup and destroy. Because the singletons outlive each test, setUp destroys both
 * first, and events are recorded before the step that raises them. Page scripts are run through
 * TestSupport because Robolectric's WebView runs none.
 */
package com.mg.yourcompany;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.alrano.TestSupport;
import com.alrano.android.h5.H5AppManager;
import com.alrano.android.h5.H5JSCallbackProcessor;
import com.alrano.android.h5.MgSdkConfigH5;
import com.alrano.android.mgsdk.MgAndroidSdkProcessor;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppTask;
import org.robolectric.shadows.ShadowDialog;
import org.mozilla.javascript.WrappedException;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Tests find the game window by this URL, so it must match what MainActivity loads.
     */
    static final String GAME_URL = "https://h5game.example/mggame/web-mobile/index.html";
    MgAndroidSdkProcessor sdk = MgAndroidSdkProcessor.getInstance();

    /** The app's singletons outlive each test's activities. */
    @Before
    public void setUp() throws Exception {
        TestSupport.useServiceStandIn();
        // Without these, windows and event handlers from an earlier test would stay attached and
        // throw off counts such as handlerCount.
        H5AppManager.getInstance().destroy();
        sdk.destroy();
    }

    @Test
    public void startShowsTheGameFullScreenAndInitsTheSdk() throws Exception {
        // Recorded before the activity is built, so an init reply raised during or after setup is
        // not missed.
        List<Object> inits = TestSupport.record(sdk.EVENT_INIT_SDK_RESULT);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        int flags = activity.getWindow().getAttributes().flags;
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertNotEquals(0, flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertNotEquals(0, flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        WebView game = TestSupport.findWebView(activity, GAME_URL);
        assertNotNull(shadowOf(game).getJavascriptInterface("external"));

        TestSupport.idleUntil(() -> !inits.isEmpty());
        // Code 0 is the successful init reply; an empty AppKey would get code 1 from the service.
        assertTrue(inits.get(0).toString().contains("\"code\":0"));
        assertFalse(sdk.getToken().isEmpty());

        // Leaving the app releases the game window.
        controller.destroy();
        assertNull(H5AppManager.getInstance().getH5AppWebview());
    }

    @Test
    public void backKeyAsksBeforeEndingTheApp() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A shadow app task lets ending the app be seen as the task being finished and removed.
        ActivityManager.AppTask task = ShadowAppTask.newInstance();
        shadowOf(activity.getSystemService(ActivityManager.class)).setAppTasks(Collections.singletonList(task));

        // Keys other than back return false and open no dialog.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button keeps the app running, so the task must not be finished.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idleUntil(() -> !dialog.isShowing());
        assertFalse(shadowOf(task).isFinishedAndRemoved());

        // The game window's own back key asks the same.
        WebView game = TestSupport.findWebView(activity, GAME_URL);
        assertTrue(TestSupport.pressBack(game));
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        // A new dialog each time, not the first one shown again.
        assertNotSame(dialog, again);
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button ends the app by finishing and removing its task.
        TestSupport.idleUntil(() -> shadowOf(task).isFinishedAndRemoved());
    }

    @Test
    public void pageLoginOpensSdkLoginOnceInitHasComeAndGetsMgCallBack() throws Exception {
        // The page asks first, the init result comes second.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        List<Object> inits = TestSupport.record(sdk.EVENT_INIT_SDK_RESULT);
        WebView game = TestSupport.findWebView(activity, GAME_URL);
        TestSupport.runPageScript(game, "external", "external.notify('login')");
        // No login window yet: the page's request is held until init succeeds.
        assertNull(TestSupport.findWebView(activity, "/login"));
        TestSupport.idleUntil(() -> !inits.isEmpty());
        // The login URL carries the AppKey and the token that init returned.
        WebView login = TestSupport.findWebView(activity, "/login?AppKey=YOUR_APP_KEY&token=" + sdk.getToken());
        assertNotNull(login);

        // The login page's answer reaches the game page.
        TestSupport.runPageScript(login, "external", "external.onLoginSuccess(JSON.stringify("
                + "{userLoginName:'bob',userID:'id_bob',userLoginID:'login_bob'}))");
        // The login answer reaches the game page as MG_CallBack with name, user id and login id,
        // in that order, each as a JS string.
        assertEquals("MG_CallBack(\"bob\",\"id_bob\",\"login_bob\")", shadowOf(game).getLastEvaluatedJavascript());
    }

    @Test
    public void loginOpensWhenThePageAsksAfterInitOrRightAfterInitWhenSoConfigured() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        List<Object> inits = TestSupport.record(sdk.EVENT_INIT_SDK_RESULT);
        TestSupport.idleUntil(() -> !inits.isEmpty());
        // Under the default config init alone opens no login window; only the page's request does.
        assertNull(TestSupport.findWebView(activity, "/login"));
        WebView game = TestSupport.findWebView(activity, GAME_URL);
        TestSupport.runPageScript(game, "external", "external.notify('login')");
        assertNotNull(TestSupport.findWebView(activity, "/login"));

        MgSdkConfigH5 config = new MgSdkConfigH5();
        config.AppKey = "K2";
        config.loginShowType = MgSdkConfigH5.LOGIN_SHOW_TYPE.SHOW_ON_INIT_SUCCESS;
        // A restart with SHOW_ON_INIT_SUCCESS opens login as soon as this startup's init succeeds,
        // with AppKey K2 in the URL.
        H5AppManager.getInstance().startup(activity, config.AppKey, GAME_URL, config);
        List<Object> secondInits = TestSupport.record(sdk.EVENT_INIT_SDK_RESULT);
        TestSupport.idleUntil(() -> !secondInits.isEmpty());
        assertNotNull(TestSupport.findWebView(activity, "/login?AppKey=K2"));
    }

    @Test
    public void pagePaymentOpensSdkPaymentForThatProduct() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView game = TestSupport.findWebView(activity, GAME_URL);
        // This notify word opens no payment window.
        TestSupport.runPageScript(game, "external", "external.notify('advertisement')");
        assertNull(TestSupport.findWebView(activity, "/payment"));
        try {
            // Unlike the call below, this object holds only DigitalGoodsKey; the handler's
            // JSONException reaches the script runner wrapped by Rhino.
            TestSupport.runPageScript(game, "external", "external.notify('{\"DigitalGoodsKey\":\"Gem_01\"}')");
            fail();
        } catch (WrappedException e) {
            assertTrue(e.getWrappedException() instanceof JSONException);
        }

        TestSupport.runPageScript(game, "external", "external.notify(JSON.stringify("
                + "{DigitalGoodsKey:'Gem_01',CallbackId:'cb1',Comment:'a b&c'}))");
        assertNotNull(TestSupport.findWebView(activity, "/payment?AppKey=YOUR_APP_KEY&token="));
        // The comment is form-encoded: a b&c becomes a+b%26c; the token is only checked for its
        // key here.
        assertNotNull(TestSupport.findWebView(activity, "&goodsKey=Gem_01&comment=a+b%26c&callback=cb1"));

        // The H5 interface's form of the same call.
        H5JSCallbackProcessor h5Interface = new H5JSCallbackProcessor(H5JSCallbackProcessor.JS_INTERFACE_TYPE_H5);
        h5Interface.h5JSCallbackMgSdk = H5AppManager.getInstance();
        h5Interface.addJavascriptInterface(H5AppManager.getInstance().getH5AppWebview());
        TestSupport.runPageScript(game, "external", "external.OpenMgStore(JSON.stringify("
                + "{goodsKey:'Star_02',callback:'cb2',comment:'x'}))");
        assertNotNull(TestSupport.findWebView(activity, "&goodsKey=Star_02&comment=x&callback=cb2"));
    }

    @Test
    public void gameUrlWaitsForInitWhenSoConfiguredAndGetsTheToken() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (String url : new String[]{"https://h5game.example/a.html", "https://h5game.example/b.html?x=1"}) {
            // Each restart delays the game URL until init and then appends the token, with ? for
            // a.html and & for b.html?x=1, which already has a query.
            MgSdkConfigH5 config = new MgSdkConfigH5();
            config.AppKey = "K";
            config.isLoadH5AfterInit = true;
            H5AppManager.getInstance().startup(activity, config.AppKey, url, config);
            List<Object> inits = TestSupport.record(sdk.EVENT_INIT_SDK_RESULT);
            assertNull(TestSupport.findWebView(activity, url));
            TestSupport.idleUntil(() -> !inits.isEmpty());
            String joiner = url.contains("?") ? "&" : "?";
            assertNotNull(TestSupport.findWebView(activity, url + joiner + "token=" + sdk.getToken()));
        }
    }

    @Test
    public void managerCallsOpenLoadDestroyAndRestart() throws Exception {
        try {
            // A manager that was never started refuses open with Please init.
            new H5AppManager().open(GAME_URL);
            fail();
        } catch (RuntimeException e) {
            assertEquals("Please init.", e.getMessage());
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        H5AppManager manager = H5AppManager.getInstance();
        // load swaps the page shown in the game window.
        manager.load("https://h5game.example/other.html");
        assertNotNull(TestSupport.findWebView(activity, "other.html"));

        // A second startup leaves one game window and one set of handlers.
        manager.startup(activity, "K", "https://h5game.example/second.html");
        assertNull(TestSupport.findWebView(activity, "other.html"));
        // Exactly one handler each: a second startup must drop the old handlers before adding new
        // ones, or they would double up.
        assertEquals(1, TestSupport.handlerCount(sdk.EVENT_INIT_SDK_RESULT));
        assertEquals(1, TestSupport.handlerCount(sdk.EVENT_LOGIN_SUCCESS));

        manager.destroy();
        assertNull(TestSupport.findWebView(activity, "second.html"));
        // destroy removes the game window and all init handlers.
        assertEquals(0, TestSupport.handlerCount(sdk.EVENT_INIT_SDK_RESULT));
    }

    @Test
    public void sdkHandlerChainGoesFromInitToLoginToPayment() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Chains init, login and payment: once login succeeds, the payment page for the mapped
        // product id loads in the login window.
        activity.testMGSDK();
        List<Object> payments = TestSupport.record(sdk.EVENT_PAYMENT_RESULT);
        TestSupport.idleUntil(() -> TestSupport.findWebView(activity, "/login?AppKey=YOUR_APP_KEY") != null);
        WebView window = TestSupport.findWebView(activity, "/login");
        TestSupport.runPageScript(window, "external", "external.onLoginSuccess(JSON.stringify("
                + "{userLoginName:'amy',userID:'id_amy',userLoginID:'login_amy'}))");
        String paymentUrl = shadowOf(window).getLastLoadedUrl();
        assertTrue(paymentUrl.contains("/payment?AppKey=YOUR_APP_KEY&token=" + sdk.getToken() + "&goodsKey=00F9B3BACEDCFBD"));

        // The stand-in's payment page, run as the window would run it.
        TestSupport.runPagesScripts(window, paymentUrl);
        // The payment page's result is raised once; the service always answers unpaid.
        assertEquals(1, payments.size());
        assertTrue(payments.get(0).toString().contains("\"msg\":\"unpaid\""));
    }
}
