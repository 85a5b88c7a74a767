/*
 * Stand-in for the Aliyun push SDK's CloudPushService (not served by any registry here). It keeps
 * the registration and the bound account in memory and talks to no server.
 */
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

public class CloudPushService {
    private String deviceId;
    private String account;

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
            this.account = account;
            callback.onSuccess(account);
        }
    }

    public void unbindAccount(CommonCallback callback) {
        if (deviceId == null) {
            callback.onFailed("NOT_REGISTERED", "推送服务未注册");
        } else {
            account = null;
            callback.onSuccess(deviceId);
        }
    }
}
