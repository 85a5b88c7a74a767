/*
 * Hands each intent the screen receives, at creation or later, to the WeChat SDK, forwards the
 * response the SDK reports to the EventBus, and then closes the screen.
 */
package com.talsalio.h5lib.plugin.pay.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talsalio.h5lib.event.EventBus;
import com.talsalio.h5lib.util.AppInfo;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The screen WeChat opens with a pay result: the result goes to WeChatPay through the EventBus
 * as "wxPay", a JSONObject of the response's fields.
 */
public class BaseWechatPayActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app id comes from the manifest meta-data key WXPayAppId, and AppInfo.getMetaValue
        // gives null when that key is missing or empty.
        api = WXAPIFactory.createWXAPI(this, AppInfo.getMetaValue("WXPayAppId"));
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes a later getIntent return this newest intent when the existing screen is
        // reused rather than created again.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        EventBus.dispatch("wxPay", (JSONObject) JSON.toJSON(resp));
        finish();
    }
}
