/*
 * Stand-in for the Alipay SDK's AuthTask (a sign-in service, not served by any registry here).
 * It never signs in: every request answers resultStatus 4000.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {
    public AuthTask(Activity activity) {
    }

    public Map<String, String> authV2(String authInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("result", "");
        result.put("memo", "授权服务不可用");
        return result;
    }
}
