/*
 * Turns one pending activity result into a bridge reply for the web page. The listener is meant to
 * be registered on the EventBus under "activityResult". It matches the request code it was built
 * with and sends the picked file's path, or an error, to the JavaScript callback. It then
 * unregisters itself, so it handles at most one result. Every reply it sends passes keepCallback
 * false.
 */
package com.talsalio.h5lib.bridge.base;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talsalio.h5lib.event.ActivityResultHandler;
import com.talsalio.h5lib.event.EventBus;
import com.talsalio.h5lib.util.FileUtils;
import com.talsalio.h5lib.web.BridgeHost;
import com.talsalio.h5lib.web.BridgeUtils;

public class ActivityResultListener extends ActivityResultHandler {
    private BridgeHost webView;
    private String callbackId;
    private int requestCode;

    public ActivityResultListener(BridgeHost webView, String callbackId, int requestCode) {
        this.webView = webView;
        this.callbackId = callbackId;
        this.requestCode = requestCode;
    }

    @Override
    public boolean handleResult(int reqCode, int resCode, Intent data) {
        // Results for other requests are left for other handlers, because returning false lets
        // dispatch continue.
        if (reqCode != this.requestCode) {
            return false;
        }
        if (resCode == Activity.RESULT_OK) {
            if (data != null && data.getData() != null) {
                JSONObject result = JSON.parseObject("{}");
                result.put("file", FileUtils.getPathFromUri(webView.getContext(), data.getData()));
                BridgeUtils.sendSuccess(webView, callbackId, result, false);
            } else {
                BridgeUtils.sendError(webView, callbackId, ErrCode.ERROR_UNKNOWN, "未知错误", false);
            }
        } else {
            BridgeUtils.sendError(webView, callbackId, ErrCode.CANCEL, "用户取消", false);
        }
        // Dispatch iterates over a copy of the list, so removing this listener while it is being
        // notified does not disturb the loop.
        EventBus.unregister("activityResult", this);
        // A matched result still returns false, so lower-priority handlers also receive the event.
        return false;
    }
}
