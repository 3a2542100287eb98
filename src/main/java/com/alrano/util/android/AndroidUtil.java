/*
 * Static Android helpers: screen size and orientation queries, keeping the screen on, a two-button
 * dialog, closing the app's tasks, a user-agent string, a device id derived from build properties,
 * and a check that a certificate matches one pinned SHA-256 digest. They take the Activity or
 * Context they need as an argument, except exitApp, which reads BaseApplication.context.
 */
package com.alrano.util.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.http.SslCertificate;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class AndroidUtil {

    public static int getScreenWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    /**
     * getScreenWidth and getScreenHeight read their pixel sizes from the metrics this method fills
     * from the default display.
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        //获取WindowManager
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        //获取屏幕大小
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    /**
     * Only the language code of the default locale is compared, so zh_CN and zh_TW both count as
     * Chinese.
     */
    public static boolean isLanguageChinese()
    {
        String language = Locale.getDefault().getLanguage();
        return "zh".equals(language);
    }

    public static void setKeepUnLockScreen(Activity activity, boolean isKeepScreen) {
        if (isKeepScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public static boolean isLandscape(Activity activity) {
        return activity.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * A new orientation is requested only when the current one differs from the wanted one. For
     * example, a portrait activity with isLandscape false is left alone. Any orientation that is
     * not landscape is handled as portrait.
     */
    public static void setScreenDir(Activity activity, boolean isLandscape) {
        if (activity.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE){
            if (!isLandscape)
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else {
            if (isLandscape)
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    //提示框
    public static AlertDialog showDialog(Context context, String title, String message,
                                         DialogInterface.OnClickListener okClk, DialogInterface.OnClickListener cancelClk) {
        // The button labels are fixed English text. The dialog is shown before it is returned, so
        // the caller can dismiss it later.
        final AlertDialog dlg = new AlertDialog.Builder(context).create();
        dlg.setTitle(title);
        dlg.setMessage(message);
        dlg.setButton(DialogInterface.BUTTON_POSITIVE, "OK", okClk);
        dlg.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", cancelClk);
        dlg.show();
        return dlg;
    }

    //退出游戏
    public static void exitApp() {
        // getAppTasks needs API 21. On older versions the method throws instead of closing
        // anything.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager aManager = (ActivityManager)BaseApplication.context.getApplicationContext().getSystemService(Activity.ACTIVITY_SERVICE);
            List<ActivityManager.AppTask> tasks = aManager.getAppTasks();
            for (ActivityManager.AppTask task : tasks) {
                task.finishAndRemoveTask();
            }
        }
        else {
            throw new RuntimeException("need android version  5.0");
        }
    }

    /**
     * Gives, for example, Mozilla/5.0 (Linux; Android 10; <manufacturer> Build/<id>), built from
     * the release, manufacturer and build id.
     */
    public static String getRequesUserAgent() {
        StringBuilder builder = new StringBuilder();
        builder.append(String.format("%s/%s (Linux; Android %s; %s Build/%s)",
                "Mozilla", "5.0", Build.VERSION.RELEASE, Build.MANUFACTURER, Build.ID));
        return builder.toString();
    }

    /**
     * The prefix 35 is concatenated with the build properties. The UUID's high 64 bits are that
     * string's hashCode and its low 64 bits are Build.SERIAL's hashCode, each sign-extended from
     * int. For example, a hashCode of -1 fills its half with all ones. The same build values
     * always give the same id.
     */
    public static String getSerial() {
        String serialvalue = "35";
        try{
            serialvalue = "35"+Build.BOARD+Build.BRAND;
            for (int i = 0, size = Build.SUPPORTED_ABIS.length; i < size; i++) {
                serialvalue += Build.SUPPORTED_ABIS[i];
            }
            if(Build.SUPPORTED_ABIS.length>0){
                serialvalue += Build.SUPPORTED_ABIS[0];
            }

            serialvalue+=Build.DEVICE+Build.DISPLAY +
                    Build.HOST +Build.ID+Build.MANUFACTURER+Build.MODEL+Build.PRODUCT+Build.TAGS+Build.TYPE+Build.USER;

            UUID uuid = new UUID(serialvalue.hashCode(),
                    Build.SERIAL.hashCode());

            serialvalue = uuid.toString();
        }catch (Exception e){
            // If reading a build field throws, the low half uses the hash of the word serial
            // instead. The high half hashes whatever string was built up to that point.
            String serial = "serial";
            UUID uuid = new UUID(serialvalue.hashCode(),
                    serial.hashCode());

            serialvalue = uuid.toString();
        }
        return serialvalue;
    }

    /**
     * Returns true only when the SHA-256 of the certificate's DER encoding equals the 32 bytes
     * below. A missing certificate blob or any parsing error gives false.
     */
    public static boolean checkMySSLCNCert(SslCertificate sslCertificate) {
        byte[] mSHA256 = new byte[] {
                0x3c, (byte)0xdb, 0x2c, (byte)0xd5,
                0x73, (byte)0x91, (byte)0xe1, (byte)0xe4,
                0x3d, 0x69, 0x75, (byte)0x9d,
                0x7b, 0x62, (byte)0xa9, 0x47,
                (byte)0xe2, 0x3a, (byte)0x93, 0x46,
                0x37, (byte)0xac, (byte)0x8c, 0x4a,
                (byte)0x94, 0x40, (byte)0x86, (byte)0xc8,
                (byte)0xd3, 0x22, (byte)0xe9, 0x0c
        };

        // saveState stores the raw certificate bytes under the x509-certificate key, and they are
        // read back from there.
        Bundle bundle = SslCertificate.saveState(sslCertificate);
        byte[] bytes = bundle.getByteArray("x509-certificate");
        if (bytes == null)
            return false;

        try {
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            X509Certificate x509Cert = (X509Certificate)certFactory.generateCertificate(new ByteArrayInputStream(bytes));
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            // The digest covers the whole encoded certificate, not just its public key. A reissued
            // certificate with the same key therefore fails the check.
            byte[] sha256 = messageDigest.digest(x509Cert.getEncoded());
            if (Arrays.equals(sha256, mSHA256))
                return true;
        }
        catch (Exception e) {
            return false;
        }

        return false;
    }
}
