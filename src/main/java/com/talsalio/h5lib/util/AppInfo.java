/*
 * Caches process-wide facts about the running app in static fields, filled once by init from a
 * Context and read anywhere afterwards. Later init calls return early, so the first Context passed
 * decides every value. getMetaValue reads manifest meta-data lazily using the packageName that
 * init sets, so init must run before it.
 */
package com.talsalio.h5lib.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

public class AppInfo {

    /**
     * Loaded on the first getMetaValue call and kept; if that load throws, it stays null and the
     * next call tries again.
     */
    private static Bundle metaData;

    public static String packageName;
    public static String versionName;// 当前应用的版本名称
    public static PackageInfo packageInfo;
    public static Resources resources;
    public static String assetsUrl;
    public static int sdkVersion;
    // in CSS pixels, as the page reads it
    public static int statusBarHeight;
    // ends in '/'
    public static String filesDir;

    /**
     * Returns the meta-data entry as a string, or null when the lookup fails, the key is absent or
     * its text is empty; e.g. an integer entry 5 comes back as "5".
     */
    public static String getMetaValue(String metaKey) {
        if (metaData == null) {
            try {
                metaData = AppContextHolder.context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        if (metaData != null) {
            Object o = metaData.get(metaKey);
            if (o != null && !TextUtils.isEmpty(o.toString())) {
                return o.toString();
            }
        }
        return null;
    }

    public static void init(Context context) {

        // resources doubles as the "already initialised" marker, so a second call changes nothing.
        if (resources != null) {
            return;
        }

        resources = context.getResources();
        assetsUrl = "file:///android_asset/";
        sdkVersion = Build.VERSION.SDK_INT;
        filesDir = context.getFilesDir().getAbsolutePath() + "/";
        // getIdentifier returns 0 when the dimen is not found, leaving statusBarHeight at 0.
        int statusBarId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarId > 0) {
            // Pixels divided by display density give the value in dp; e.g. 72 px at density 3.0
            // gives 24.
            statusBarHeight = Math.round(resources.getDimensionPixelSize(statusBarId) / resources.getDisplayMetrics().density);
        }
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        // If the package lookup fails, packageName is already set but packageInfo and versionName
        // stay null.
        try {
            packageName = applicationInfo.packageName;
            packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

}
