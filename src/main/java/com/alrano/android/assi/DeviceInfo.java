/*
 * Gathers device and package identifiers into public static fields on the first initStatic call,
 * reading the package manager through the given Activity and the Build constants. Package lookups
 * that throw are caught and printed, leaving an empty string, so initialisation carries on past a
 * failed lookup.
 */
package com.alrano.android.assi;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class DeviceInfo {

    public static String sdkflag;

    public static String packagename;
    public static String packageversion;
    public static String cid;
    public static String advertisingId;

    public static void initStatic(Activity activity){
        // advertisingId serves as the done flag: only a call made while it is null fills the
        // fields, and later calls keep the values read from that first Activity.
        if(advertisingId == null){
            advertisingId = getAdvertisingId("");
            sdkflag = getSdkflag();
            packagename = getPackagename(activity);
            cid = getCid(activity);
            // appid must be set before getASHWID, which builds its value on it.
            appid = getAppid(activity);
            aSHWID = getASHWID(appid);
            packageversion = getPackageversion(activity);
        }
    }

    public static String appid;
    public static String aSHWID;

    static String getPackageversion(Activity activity) {
        String versionName = "";
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;

    }

    static String getAdvertisingId(String type){
        String ret = "";
        // Null or empty type gives the bare serial; otherwise type "x" gives "x_" followed by the
        // serial.
        if(type == null || type.isEmpty()){
            ret =  Build.SERIAL;
        }else {
            ret = type + "_" + Build.SERIAL;
        }

        return ret;
    }

    static String getSdkflag() {
        return "5";
    }

    static String getAppid(Activity activity) {
        return getPackagename(activity);
    }

    static String getCid(Activity activity) {
        String channelId = "";
        try {
            ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            // A missing metaData bundle throws inside the try and leaves the empty string; a
            // bundle without a "channel" key yields null.
            if (info == null) {
                channelId = "";
            }else {
                channelId = info.metaData.getString("channel");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return channelId;
    }

    static String getPackagename(Activity activity)
    {
        String packageName = "";
        try {
            PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            packageName = pi.packageName;
        }catch (Exception e){
            e.printStackTrace();
        }
        return packageName;
    }

    /**
     * Joins appId and the build fingerprint with "_", after turning slashes into underscores and
     * colons into dots: appId "a.b" with fingerprint "brand/dev:11" becomes "a.b_brand_dev.11".
     */
    static String getASHWID(String appId) {
        StringBuilder sb = new StringBuilder();
        sb.append(appId);
        sb.append("_");
        String main = Build.FINGERPRINT;
        main = main.replace("/", "_");
        main = main.replace(":", ".");
        sb.append(main);
        return sb.toString();
    }
}
