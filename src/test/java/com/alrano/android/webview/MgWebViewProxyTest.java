/*
 * Checks MgWebViewProxy inside a Robolectric activity: its window is hidden until the first page
 * finishes loading and then shown, later loads keep whatever visibility was set, close and the
 * close button raise the closed event, and dispose detaches and destroys the WebView and drops it.
 * It also checks the script calls forwarded to the WebView, the size setters, and the generated
 * native-callback code. A last test checks how H5AppWebviewProxy turns CSS-pixel sizes into view
 * pixels and an initial scale. Each test builds a fresh activity and points the proxy's resolver
 * at it before any window is made.
 */
package com.alrano.android.webview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alrano.TestSupport;
import com.alrano.android.assi.DefaultCurrentActivityResolver;
import com.alrano.android.h5.H5AppWebviewProxy;
import com.alrano.unityandroidinteropmodule.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MgWebViewProxyTest {
    Activity activity;
    /**
     * JUnit makes a new test instance per test, so each test gets a fresh proxy; 300 and 200 are
     * the window's starting layout width and height.
     */
    MgWebViewProxy proxy = new MgWebViewProxy(300, 200);

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // This field is static, so each test overwrites it with its own activity before handing
        // the resolver to the proxy.
        DefaultCurrentActivityResolver.currentActivity = activity;
        proxy.setCurrentActivityResolver(DefaultCurrentActivityResolver.instance);
    }

    @Test
    public void windowShowsAfterFirstLoadAndReportsLoadsAndCloses() {
        List<Object> begun = TestSupport.record(proxy.EVENT_URL_BEGIN_LOAD);
        List<Object> loaded = TestSupport.record(proxy.EVENT_URL_LOADED);
        List<Object> closed = TestSupport.record(proxy.EVENT_WINDOW_CLOSED);
        proxy.open();
        // Hidden before the first load; the first finished load still shows the window, as the
        // asserts below check.
        proxy.setVisibility(false);
        // A header added now goes out with the next load, as the shadow's last extra headers show.
        proxy.AddCustomHeader("X-Game", "g1");
        proxy.open("https://a.example/1.html");
        WebView webView = proxy.webview.webView;
        View window = proxy.webview.customView;
        assertEquals("g1", shadowOf(webView).getLastAdditionalHttpHeaders().get("X-Game"));
        assertFalse(window.isShown());
        // After the page-finished step, begin and loaded have each been raised once with the URL,
        // and the window is shown.
        TestSupport.pageLoaded(webView);
        assertEquals(List.of("https://a.example/1.html"), begun);
        assertEquals(List.of("https://a.example/1.html"), loaded);
        assertTrue(window.isShown());

        // Later loads leave the visibility as it is.
        proxy.setVisibility(false);
        proxy.load("https://a.example/2.html");
        TestSupport.pageLoaded(webView);
        assertFalse(window.isShown());

        proxy.open();
        // close on an open window raises the closed event once.
        proxy.close();
        assertFalse(window.isShown());
        assertEquals(1, closed.size());

        proxy.open();
        View closeButton = window.findViewById(R.id.btnClose);
        // The close button starts GONE; SetIsNeedCloseButton(true) shows it, and clicking it
        // closes the window like close(), raising the closed event a second time.
        assertEquals(View.GONE, closeButton.getVisibility());
        proxy.SetIsNeedCloseButton(true);
        assertTrue(closeButton.isShown());
        closeButton.performClick();
        assertFalse(window.isShown());
        assertEquals(2, closed.size());

        // After dispose the proxy has no webview, and a later open with a URL does not bring one
        // back.
        proxy.dispose();
        assertNull(window.getParent());
        assertTrue(shadowOf(webView).wasDestroyCalled());
        proxy.open("https://a.example/3.html");
        assertNull(proxy.webview);
    }

    @Test
    public void scriptObjectsAndSizes() {
        Object bridge = new Object();
        proxy.addJavascriptInterface(bridge, "bridge");
        WebView webView = proxy.webview.webView;
        assertSame(bridge, shadowOf(webView).getJavascriptInterface("bridge"));
        // A null callback still lets the script be evaluated.
        proxy.executeJS("go(1)", null);
        assertEquals("go(1)", shadowOf(webView).getLastEvaluatedJavascript());
        // The value goes in as a global assignment: name cfg and value {a:1} give
        // window.cfg={a:1};.
        proxy.setJsObject("cfg", "{a:1}");
        assertEquals("window.cfg={a:1};", shadowOf(webView).getLastEvaluatedJavascript());
        proxy.html_window_alert("Game saved");
        assertEquals("alert(\"Game saved\")", shadowOf(webView).getLastEvaluatedJavascript());

        // This is the live LayoutParams object, so the asserts after each resize read what that
        // resize wrote into it.
        ViewGroup.LayoutParams params = proxy.webview.customView.getLayoutParams();
        assertEquals(300, params.width);
        assertEquals(200, params.height);
        proxy.resize(100, 50);
        assertEquals(100, params.width);
        assertEquals(50, params.height);
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        // Percent sizes are fractions of the screen: 0.5 and 0.25 give half the width and a
        // quarter of the height, compared with integer division.
        proxy.resizeByPercent(0.5f, 0.25f);
        assertEquals(screenWidth / 2, params.width);
        assertEquals(screenHeight / 4, params.height);
        proxy.resizeFullScreen();
        assertEquals(screenWidth, params.width);
        assertEquals(screenHeight, params.height);
    }

    @Test
    public void generatedCodeCallsTheRegisteredNativeCallBack() {
        final List<String> received = new ArrayList<>();
        String name = proxy.registerJsNativeCallBack(args -> received.addAll(List.of(args)));
        // The generated code calls the registered name on the native callback object; the embedded
        // quotes in the second argument must survive, as the received list shows.
        String code = MgWebViewProxy.genCodeJsNativeCallback(name, "a", "b \"c\"");
        TestSupport.runPageScript(proxy.webview.webView, MgWebview.JS_NATIVE_CALLBACK_OBJECT, code);
        assertEquals(List.of("a", "b \"c\""), received);
    }

    @Test
    public void h5WindowSizeAndScaleComeFromCssPixels() {
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        float density = activity.getResources().getDisplayMetrics().density;

        // Twice the screen's width in CSS pixels: the page is scaled to half.
        H5AppWebviewProxy wide = new H5AppWebviewProxy(DefaultCurrentActivityResolver.instance,
                (int) (2 * screenWidth / density), -1);
        wide.open();
        ViewGroup.LayoutParams params = wide.webview.customView.getLayoutParams();
        assertEquals(screenWidth, params.width);
        assertEquals(screenHeight, params.height);
        assertEquals(0.5f, wide.initialScaleX, 0.01f);

        // Smaller than the screen: that size, never zoomed in.
        H5AppWebviewProxy small = new H5AppWebviewProxy(DefaultCurrentActivityResolver.instance, 100, 50);
        small.open();
        params = small.webview.customView.getLayoutParams();
        assertEquals((int) (100 * density), params.width);
        assertEquals((int) (50 * density), params.height);
        assertEquals(1f, small.initialScaleX, 0f);
    }
}
