/*
 * Helpers for the app's own package: reading its PackageInfo, and starting the system installer
 * activity for an APK file through a URI from FileUtils.
 */
package com.talsalio.h5lib.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;

public class PackageHelper {

    /**
     * Returns null when the package manager cannot find the calling package.
     */
    public static PackageInfo getPackageInfo(Context context) {
        PackageInfo packageInfo = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            packageInfo = packageManager.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return packageInfo;
    }

    public static void installApk(Activity context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // On API 24 and above this grants the installer activity read access to the URI set below.
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(FileUtils.getFileUri(context, file),
                "application/vnd.android.package-archive");
        // Request code 1; the outcome is delivered to the given Activity's onActivityResult.
        context.startActivityForResult(intent, 1);

    }

}
