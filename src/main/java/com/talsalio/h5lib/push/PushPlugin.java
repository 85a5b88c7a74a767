/*
 * Bridges the page's bindAccount and unbindAccount calls to the cloud push service. invoke hands
 * the call to MainThreadDispatcher and returns null. handleCall receives the params as a
 * JSONObject, calls the push service and answers the page's callbackId with success, or with
 * ErrCode.ERROR and the service's message.
 */
package com.talsalio.h5lib.push;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.talsalio.h5lib.bridge.base.ErrCode;
import com.talsalio.h5lib.service.Module;
import com.talsalio.h5lib.web.BridgeHandler;
import com.talsalio.h5lib.web.BridgeHost;
import com.talsalio.h5lib.web.BridgeUtils;
import com.talsalio.h5lib.web.MainThreadDispatcher;

public class PushPlugin extends BridgeHandler implements Module {

    @Override
    public String invoke(final BridgeHost webView, String key, String params) {
        MainThreadDispatcher.post(this, new Object[]{webView, key, params});
        return null;
    }

    @Override
    public void handleCall(final BridgeHost webView, final String key, JSONObject params) {
        // Other keys are ignored, and their callback is never answered.
        if ("bindAccount".equals(key)) {
            final String callbackId = params.getString("callbackId");
            String account = params.getString("account");

            PushServiceFactory.getCloudPushService().bindAccount(account, new CommonCallback() {
                @Override
                public void onSuccess(String s) {
                    // The service's success string is ignored; the page gets a success with no
                    // data.
                    BridgeUtils.sendSuccess(webView, callbackId, null, false);
                }

                @Override
                public void onFailed(String errorCode, String errorMsg) {
                    // The push service's errorCode is dropped in favour of the generic
                    // ErrCode.ERROR; only its message reaches the page.
                    BridgeUtils.sendError(webView, callbackId, ErrCode.ERROR, errorMsg, false);
                }
            });
        } else if ("unbindAccount".equals(key)) {
            final String callbackId = params.getString("callbackId");

            PushServiceFactory.getCloudPushService().unbindAccount(new CommonCallback() {
                @Override
                public void onSuccess(String s) {
                    BridgeUtils.sendSuccess(webView, callbackId, null, false);
                }

                @Override
                public void onFailed(String errorCode, String errorMsg) {
                    BridgeUtils.sendError(webView, callbackId, ErrCode.ERROR, errorMsg, false);
                }
            });
        }
    }
}
