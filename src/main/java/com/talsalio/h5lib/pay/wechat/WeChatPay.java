/*
 * Starts a payment through the WeChat open SDK and relays its result to the page. The constructor
 * registers the app id read from app metadata. request builds a PayReq from the order JSON, sends
 * it and waits for a "wxPay" event. handleResponse flattens that event into a JSON-like string,
 * and handleResult turns it into the BasePay success or fail callback.
 */
package com.talsalio.h5lib.pay.wechat;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talsalio.h5lib.event.EventBus;
import com.talsalio.h5lib.event.EventHandler;
import com.talsalio.h5lib.pay.BasePay;
import com.talsalio.h5lib.util.AppInfo;
import com.talsalio.h5lib.web.BridgeHost;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Set;

public class WeChatPay extends BasePay {

    private IWXAPI api;
    /**
     * Field initialisers run before the constructor body, so createWXAPI already sees this value;
     * an empty value makes request fail with code -7.
     */
    private String appId = AppInfo.getMetaValue("WXPayAppId");

    public WeChatPay(BridgeHost webView, String payId) {
        super(webView, payId);
        //这里的appId为你要注册到微信app 的appid
        api = WXAPIFactory.createWXAPI(webView.getContext(), appId);
        api.registerApp(appId); //将该app注册到微信
        channel = "WXPay";
    }

    private PayReq buildPayReq(String orderInfo) {
        PayReq request = new PayReq();
        // Reads the lowercase keys of the order JSON; if parsing yields null, the request goes out
        // with every field unset.
        JSONObject json = JSON.parseObject(orderInfo);
        if (json != null) {
            request.appId = json.getString("appid");
            request.partnerId = json.getString("partnerid");
            request.prepayId = json.getString("prepayid");
            request.packageValue = json.getString("package");
            request.nonceStr = json.getString("noncestr");
            request.timeStamp = json.getString("timestamp");
            request.sign = json.getString("sign");

        }

        return request;
    }

    private void handleResult(int errCode, String response) {
        // Only ERR_OK is success; codes other than ERR_COMM and ERR_USER_CANCEL still fail, but
        // with a null message.
        boolean success = errCode == BaseResp.ErrCode.ERR_OK;
        String failMsg = null;
        if (errCode == BaseResp.ErrCode.ERR_COMM) {
            failMsg = "支付失败";
        }
        if (errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            failMsg = "用户已取消";
        }

        if (success) {
            JSONObject result = JSON.parseObject(response);
            this.successCallback(result != null ? result : new JSONObject());
        } else {
            this.failCallback(errCode, failMsg);
        }

    }

    private void handleResponse(BaseResp resp) {
        if (resp != null) {
            int errCode = resp.errCode;
            // Builds a single-quoted object string from every bundle entry, e.g. a=1 and b=x give
            // {'a':'1','b':'x'}, which fastjson's lenient parser reads back in handleResult.
            StringBuilder sb = new StringBuilder("{");
            Bundle bundle = new Bundle();
            resp.toBundle(bundle);
            Set<String> keySet = bundle.keySet();
            if (keySet != null) {
                String[] keys = new String[keySet.size()];
                keySet.toArray(keys);
                for (int i = 0; i < keys.length; i++) {
                    String key = keys[i];
                    sb.append("'");
                    sb.append(key);
                    sb.append("':");
                    sb.append("'");
                    sb.append(bundle.get(key));
                    sb.append(("'"));
                    if (i != keys.length - 1) {
                        sb.append(",");
                    }

                }
            }
            sb.append("}");
            handleResult(errCode, sb.toString());
        }

    }

    /**
     * Looks up the host app's <package>.wxapi.WXPayEntryActivity class by reflection; that
     * activity is where the SDK hands back the payment result.
     */
    private static boolean hasPayEntryActivity(Context context) {
        String packageName = context.getPackageName();
        String entryActivityName = packageName + ".wxapi.WXPayEntryActivity";
        try {
            Class.forName(entryActivityName);
        } catch (ClassNotFoundException e) {
            return false;
        }
        return true;
    }

    @Override
    public void request(String orderInfo) {
        if (TextUtils.isEmpty(appId)) {
            this.failCallback(-7, "appId未配置");
            return;
        }
        PayReq request = buildPayReq(orderInfo);
        boolean sent = api.sendReq(request);
        if (sent && WeChatPay.hasPayEntryActivity(webView.getContext())) {
            //说明调起了微信
            EventHandler handler = new EventHandler() {
                @Override
                public boolean onExecute(String eventName, JSONObject data) {
                    // Round-trips the event data through a JSON string to bind its fields onto a
                    // PayResp.
                    BaseResp resp = JSON.parseObject(JSON.toJSONString(data), PayResp.class);
                    if (resp != null) {
                        handleResponse(resp);
                        EventBus.unregister(eventName, this);
                    }
                    return false;
                }
            };
            EventBus.register("wxPay", handler);
        } else {
            // Without the entry activity no result can come back, so a sent request is no payment.
            handleResult(BaseResp.ErrCode.ERR_COMM, null);
        }


    }

}
