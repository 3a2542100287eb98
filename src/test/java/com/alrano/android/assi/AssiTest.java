/*
 * Checks the assi helpers under Robolectric. It covers DeviceInfo's identifiers for the test
 * package, which activity the current-activity resolver reports as activities start and are
 * destroyed, and MgLogger's on-screen tail of log lines.
 */
package com.alrano.android.assi;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.TextView;

import com.mg.yourcompany.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AssiTest {

    @Test
    public void deviceInfoHoldsThePackagesIdentifiers() {
        // DeviceInfo's fields are static and shared within the JVM, so advertisingId is cleared
        // before initStatic fills them.
        DeviceInfo.advertisingId = null;
        DeviceInfo.initStatic(Robolectric.buildActivity(Activity.class).setup().get());
        assertEquals("com.mg.puppycrash", DeviceInfo.packagename);
        assertEquals("com.mg.puppycrash", DeviceInfo.appid);
        assertEquals("1.0", DeviceInfo.packageversion);
        assertEquals("mg", DeviceInfo.cid);
        assertEquals("5", DeviceInfo.sdkflag);
        assertTrue(DeviceInfo.aSHWID.startsWith("com.mg.puppycrash_"));
        // aSHWID goes into service URLs unencoded, so it must contain neither "/" nor ":".
        assertFalse(DeviceInfo.aSHWID.contains("/") || DeviceInfo.aSHWID.contains(":"));
    }

    @Test
    public void currentActivityIsTheLastResumedUntilItIsDestroyed() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        // The second activity was set up last, so either activity reports it as current.
        assertSame(second.get(), first.get().getCurrentActivity());
        first.pause().stop().destroy();
        assertSame(second.get(), second.get().getCurrentActivity());
        second.pause().stop().destroy();
        // Once both activities are destroyed, there is no current activity.
        assertNull(first.get().getCurrentActivity());

        // The default resolver reads this static field, so setting it directly chooses the
        // activity, as the SDK tests do.
        DefaultCurrentActivityResolver.currentActivity = first.get();
        assertSame(first.get(), DefaultCurrentActivityResolver.instance.getCurrentActivity());
    }

    @Test
    public void loggerShowsTheLastFiveLinesOldestFirst() {
        MgLogger logger = new MgLogger();
        // Logged before textView is set, so it never appears.
        logger.i("T", "dropped");
        logger.textView = new TextView(Robolectric.buildActivity(Activity.class).setup().get());
        for (int i = 1; i <= 7; i++) {
            logger.i("T", String.valueOf(i));
        }
        // Seven lines are logged and five kept: 1 and 2 are dropped, and each line shows as tag,
        // then message, then a newline.
        assertEquals("T3\nT4\nT5\nT6\nT7\n", logger.textView.getText().toString());
    }
}
