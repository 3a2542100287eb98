/*
 * Holds helpers shared by the Robolectric tests. useServiceStandIn must run first so the SDK talks
 * to a local MG service, and idleUntil then runs the main looper so results posted from loader
 * threads arrive. The remaining helpers play the WebView's part: finding a window by its loaded
 * URL, firing its page-load callbacks, pressing back, and running a page's scripts in Rhino with
 * the WebView's Java interface bound to a global name.
 */
package com.alrano;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alrano.android.mgsdk.MgAndroidSdkProcessor;
import com.alrano.event.EventHandler;
import com.alrano.util.net.HttpClient;
import com.sun.net.httpserver.HttpServer;

import mgservice.MgServiceStandIn;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** What the tests share: the MG service stand-in, the main looper, the page's script. */
public final class TestSupport {
    /**
     * Started once and kept for the whole JVM, so every test class shares one server and port.
     */
    static HttpServer service;

    /** Starts the MG service stand-in on a free port (once) and points the SDK at it. */
    public static void useServiceStandIn() throws IOException {
        if (service == null) {
            // Port 0 lets the system pick a free port, which is read back below.
            service = MgServiceStandIn.start(0);
        }
        // serviceUrl is static and shared, so it is set again on every call.
        MgAndroidSdkProcessor.serviceUrl = "http://localhost:" + service.getAddress().getPort();
    }

    /** Runs the main looper, where other threads post their results, until the condition holds. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The loop gives up after 10 seconds; the 10 ms sleep gives loader threads time to post
        // before the next idle.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Idling runs the tasks already posted to the main looper, where runOnUiThread sends
            // the SDK's results from other threads.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The data of each event raised from now on. */
    public static List<Object> record(EventHandler event) {
        final List<Object> data = new ArrayList<>();
        // Only events raised after this call are recorded, and the handler stays until the event
        // is cleared, for example by MgAndroidSdkProcessor.destroy.
        event.add((sender, value) -> data.add(value));
        return data;
    }

    public static int handlerCount(EventHandler event) throws ReflectiveOperationException {
        // Reads EventHandler's private handlers list by reflection, so this depends on that
        // field's name and on it being a List.
        java.lang.reflect.Field handlers = EventHandler.class.getDeclaredField("handlers");
        handlers.setAccessible(true);
        return ((List<?>) handlers.get(event)).size();
    }

    /** Fetches the page at url, as the WebView would, and runs its scripts with `external`. */
    public static void runPagesScripts(WebView webView, String url) {
        // The match is non-greedy with DOTALL, so each script block is matched on its own even
        // across lines; script tags with attributes are not matched.
        Matcher script = Pattern.compile("<script>(.*?)</script>", Pattern.DOTALL).matcher(HttpClient.doGet(url));
        while (script.find()) {
            // Only the `external` interface is bound, the name under which the SDK's window
            // registers its bridge.
            runPageScript(webView, "external", script.group(1));
        }
    }

    /** The WebView on the activity whose last loaded URL contains urlPart, or null. */
    public static WebView findWebView(Activity activity, String urlPart) {
        return findWebView(activity.getWindow().getDecorView(), urlPart);
    }

    static WebView findWebView(View view, String urlPart) {
        if (view instanceof WebView) {
            // The URL is matched by substring, so a full URL or just a path such as /payment
            // works; a WebView that has loaded nothing is skipped.
            String url = shadowOf((WebView) view).getLastLoadedUrl();
            return url != null && url.contains(urlPart) ? (WebView) view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Search is depth-first, and the first match wins when several WebViews match.
                WebView found = findWebView(((ViewGroup) view).getChildAt(i), urlPart);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Plays the page's part in a load, which Robolectric's WebView does not. */
    public static void pageLoaded(WebView webView) {
        String url = shadowOf(webView).getLastLoadedUrl();
        // Started, then finished, in the order of a real load, so listeners see onBeginLoad before
        // onLoaded.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
    }

    /** The back key on a view as its own key listener gets it (Robolectric's WebView hands none on). */
    public static boolean pressBack(View view) throws ReflectiveOperationException {
        java.lang.reflect.Field info = View.class.getDeclaredField("mListenerInfo");
        info.setAccessible(true);
        // Null if the view never had a listener of any kind, and then the next line throws.
        Object listenerInfo = info.get(view);
        java.lang.reflect.Field onKey = listenerInfo.getClass().getDeclaredField("mOnKeyListener");
        onKey.setAccessible(true);
        // Only a down event is sent, the one MgWebview's listener acts on; the result says whether
        // the listener consumed it.
        return ((View.OnKeyListener) onKey.get(listenerInfo)).onKey(view, KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** Runs script as the page would, with the WebView's JS interface `name` in its scope. */
    public static void runPageScript(WebView webView, String name, String script) {
        Context cx = new ContextFactory() {
            @Override
            protected boolean hasFeature(Context c, int feature) {
                // Enhanced Java access lets the script call the bound object even though its class
                // is not public.
                return feature == Context.FEATURE_ENHANCED_JAVA_ACCESS || super.hasFeature(c, feature);
            }
        }.enterContext();
        try {
            Scriptable scope = cx.initStandardObjects();
            ScriptableObject.putProperty(scope, name,
                    Context.javaToJS(shadowOf(webView).getJavascriptInterface(name), scope));
            cx.evaluateString(scope, script, "page", 1, null);
        } finally {
            // The Rhino context is tied to the thread, so it is exited even when the script
            // throws.
            Context.exit();
        }
    }
}
