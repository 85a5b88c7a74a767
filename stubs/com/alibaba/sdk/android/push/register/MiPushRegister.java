/*
 * Stand-in for the Aliyun push SDK's Xiaomi channel (not served by any registry here). Without
 * Xiaomi's push service on the phone, registration is skipped, as the SDK does.
 */
package com.alibaba.sdk.android.push.register;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class MiPushRegister {
    public static void register(Context context, String appId, String appKey) {
        try {
            context.getPackageManager().getPackageInfo("com.xiaomi.xmsf", 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("MiPushRegister", "no Xiaomi push service, skipped");
        }
    }
}
