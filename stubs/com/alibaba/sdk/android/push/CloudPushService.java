/*
 * Stand-in for the Aliyun push SDK's CloudPushService (not served by any registry here). It keeps
 * the registration in memory and talks to no server.
 */
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

public class CloudPushService {
    private String deviceId;

    public void register(Context context, CommonCallback callback) {
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
        }
        callback.onSuccess(deviceId);
    }

    public void bindAccount(String account, CommonCallback callback) {
        if (deviceId == null) {
            callback.onFailed("NOT_REGISTERED", "推送服务未注册");
        } else if (TextUtils.isEmpty(account)) {
            callback.onFailed("INVALID_ACCOUNT", "账号为空");
        } else {
            callback.onSuccess(account);
        }
    }

    public void unbindAccount(CommonCallback callback) {
        if (deviceId == null) {
            callback.onFailed("NOT_REGISTERED", "推送服务未注册");
        } else {
            callback.onSuccess(deviceId);
        }
    }
}
