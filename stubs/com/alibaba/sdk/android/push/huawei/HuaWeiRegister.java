/*
 * Stand-in for the Aliyun push SDK's Huawei channel (not served by any registry here). Without
 * Huawei's mobile services on the phone, registration is skipped, as the SDK does.
 */
package com.alibaba.sdk.android.push.huawei;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class HuaWeiRegister {
    public static void register(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.huawei.hwid", 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("HuaWeiRegister", "no Huawei mobile services, skipped");
        }
    }
}
