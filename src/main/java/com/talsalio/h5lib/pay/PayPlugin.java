/*
 * Handles the page's "pay" bridge call: it reads channel, orderInfo and callbackId from the JSON
 * params, builds the matching BasePay subclass and starts it. The subclass answers the page later,
 * so invoke returns null.
 */
package com.talsalio.h5lib.pay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talsalio.h5lib.bridge.base.ErrCode;
import com.talsalio.h5lib.function.payment.alipay.AliPay;
import com.talsalio.h5lib.service.Module;
import com.talsalio.h5lib.pay.wechat.WeChatPay;
import com.talsalio.h5lib.web.BridgeHost;
import com.talsalio.h5lib.web.BridgeUtils;

/**
 * {
 * channel:'AliPay',  //支付方式 AliPay 支付宝支付, WXPay 微信支付
 * orderInfo:参数详见支付宝和微信支付的请求参数
 * }
 *
 */
public class PayPlugin implements Module {

    @Override
    public String invoke(BridgeHost webView, String key, String params) {

        if ("pay".equals(key)) {
            JSONObject o = JSON.parseObject(params);
            String channel = o.getString("channel");
            String orderInfo = o.getString("orderInfo");
            String callbackId = o.getString("callbackId");
            BasePay payUtil;
            // The channel match ignores case, so "alipay" or "wxpay" also work; any other value,
            // including a missing channel, gets an error answer at once and no payment object is
            // built.
            if ("AliPay".equalsIgnoreCase(channel)) {
                payUtil = new AliPay(webView, callbackId);
            } else if ("WXPay".equalsIgnoreCase(channel)) {
                payUtil = new WeChatPay(webView, callbackId);
            } else {
                BridgeUtils.sendError(webView, callbackId, ErrCode.ERROR, "不支持该支付方式", false);
                return null;
            }
            payUtil.pay(orderInfo);
        }
        return null;
    }

}
