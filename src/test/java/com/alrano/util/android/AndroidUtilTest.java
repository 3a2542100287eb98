/*
 * Checks AndroidUtil against Robolectric's display metrics, the default locale, window flags,
 * screen orientation, Build fields and the JDK's certificate store. Expected values are read from
 * those same sources, such as display metrics and Build, so the asserts hold for whatever device
 * setup Robolectric provides.
 */
package com.alrano.util.android;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.net.http.SslCertificate;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AndroidUtilTest {

    @Test
    public void screenLanguageAndKeepScreenOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        assertEquals(metrics.widthPixels, AndroidUtil.getScreenWidth(activity));
        assertEquals(metrics.heightPixels, AndroidUtil.getScreenHeight(activity));

        // The default locale is process-wide, so it is saved and put back; TAIWAN counts as
        // Chinese and JAPAN does not.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.TAIWAN);
        assertTrue(AndroidUtil.isLanguageChinese());
        Locale.setDefault(Locale.JAPAN);
        assertFalse(AndroidUtil.isLanguageChinese());
        Locale.setDefault(locale);

        AndroidUtil.setKeepUnLockScreen(activity, true);
        // The flag is tested through a mask because the window carries other flags too; passing
        // false must clear it again.
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AndroidUtil.setKeepUnLockScreen(activity, false);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void orientationIsRequestedOnlyWhenItDiffers() {
        Activity portrait = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(AndroidUtil.isLandscape(portrait));
        // Asking for portrait on a portrait screen requests nothing and leaves UNSPECIFIED; only a
        // direction that differs sets a request.
        AndroidUtil.setScreenDir(portrait, false);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, portrait.getRequestedOrientation());
        AndroidUtil.setScreenDir(portrait, true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, portrait.getRequestedOrientation());

        // Qualifiers apply to activities built after this call, so a new activity is built to
        // start in landscape.
        RuntimeEnvironment.setQualifiers("+land");
        Activity landscape = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(AndroidUtil.isLandscape(landscape));
        AndroidUtil.setScreenDir(landscape, false);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, landscape.getRequestedOrientation());
    }

    @Test
    public void deviceIdentityStringsAndCertificatePin() throws Exception {
        // Only the prefix, built from the Android release and manufacturer, is checked; whatever
        // follows Build/ is not.
        assertTrue(AndroidUtil.getRequesUserAgent().startsWith(
                "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MANUFACTURER + " Build/"));

        String serial = AndroidUtil.getSerial();
        // The serial is stable between calls but depends on Build.MODEL: appending 2 to the model
        // changes it.
        assertEquals(serial, AndroidUtil.getSerial());
        ReflectionHelpers.setStaticField(Build.class, "MODEL", Build.MODEL + "2");
        assertNotEquals(serial, AndroidUtil.getSerial());

        // Any certificate but the pinned one is refused.
        KeyStore trusted = KeyStore.getInstance("JKS");
        // The JDK's default cacerts under java.home supplies a real X509 certificate; a null
        // password loads the store without an integrity check.
        try (FileInputStream in = new FileInputStream(System.getProperty("java.home") + "/lib/security/cacerts")) {
            trusted.load(in, null);
        }
        X509Certificate other = (X509Certificate) trusted.getCertificate(trusted.aliases().nextElement());
        // Wrapped in Android's SslCertificate, the type the check takes.
        assertFalse(AndroidUtil.checkMySSLCNCert(new SslCertificate(other)));
    }
}
