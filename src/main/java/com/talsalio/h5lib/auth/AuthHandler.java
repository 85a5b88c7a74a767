/*
 * Handles the "authorize" bridge call by reading channel, authInfo and callbackId from the JSON
 * params, then either starting an AlipayAuth for that callback or sending an unsupported-login
 * error back to the page. Any other call name is ignored, and null is always returned, because
 * replies travel through the callbackId.
 */
package com.talsalio.h5lib.auth;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talsalio.h5lib.auth.alipay.AlipayAuth;
import com.talsalio.h5lib.bridge.base.ErrCode;
import com.talsalio.h5lib.web.BridgeHost;
import com.talsalio.h5lib.web.BridgeUtils;

public class AuthHandler implements com.talsalio.h5lib.service.Module {
    @Override
    public String invoke(BridgeHost webView, String name, String params) {
        if("authorize".equals(name)){
            JSONObject object = JSON.parseObject(params);
            String channel = object.getString("channel");
            String authInfo = object.getString("authInfo");
            String callbackId = object.getString("callbackId");

            // A missing channel gives null here, and equalsIgnoreCase then returns false, so a
            // request without a channel takes the error branch.
            if("".equalsIgnoreCase(channel)) {
                AlipayAuth alipayAuth = new AlipayAuth(webView, callbackId);
                alipayAuth.startAuth(authInfo);
            } else {
                BridgeUtils.sendError(webView, callbackId, ErrCode.ERROR, "不支持该登录方式", false);
            }
        }
        return null;
    }
}
