/*
 * Records the SDK init event before building MainActivity so its reply is not missed, and waits
 * for it. It then prints the window flags, the game window's URL and JS interface, and the first
 * init reply, asserting nothing.
 */
package com.mg.yourcompany;

import static org.robolectric.Shadows.shadowOf;

import android.view.WindowManager;
import android.webkit.WebView;

import com.alrano.TestSupport;
import com.alrano.android.mgsdk.MgAndroidSdkProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Starts the app on its host here, Robolectric, against the MG service stand-in, and prints what
 * it shows. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.useServiceStandIn();
        List<Object> inits = TestSupport.record(MgAndroidSdkProcessor.getInstance().EVENT_INIT_SDK_RESULT);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idleUntil(() -> !inits.isEmpty());

        int flags = activity.getWindow().getAttributes().flags;
        // Any window whose URL contains http matches; at this point the game window is the one
        // expected.
        WebView game = TestSupport.findWebView(activity, "http");
        System.out.println("fullscreen: " + ((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0));
        System.out.println("keep screen on: " + ((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0));
        System.out.println("game window URL: " + shadowOf(game).getLastLoadedUrl());
        System.out.println("page bridge: external = " + shadowOf(game).getJavascriptInterface("external"));
        System.out.println("MG SDK init reply: " + inits.get(0));
    }
}
