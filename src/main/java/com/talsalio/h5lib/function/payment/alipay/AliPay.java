/*
 * Runs an Alipay SDK payment for a web-page request and reports the outcome through BasePay's
 * callbacks. request rejects empty order strings, then calls the blocking PayTask.payV2 on a new
 * thread. The result map is serialised to JSON and posted to a Handler, which reads resultStatus
 * on the thread that created this object. Status "9000" passes the whole result map to
 * successCallback. Every other status is translated in two steps into an error code and a message
 * for failCallback.
 */
package com.talsalio.h5lib.function.payment.alipay;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.talsalio.h5lib.bridge.base.ErrCode;
import com.talsalio.h5lib.pay.BasePay;
import com.talsalio.h5lib.web.BridgeHost;

import java.util.Map;

public class AliPay extends BasePay {
    /**
     * The what value that marks payment results in mHandler; no other value is handled.
     */
    private static final int SDK_PAY_FLAG = 1;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj holds the JSON text built in request. It is parsed once into
                    // PayResult to read resultStatus, and again below as a raw JSONObject for the
                    // success reply.
                    PayResult payResult = JSON.parseObject(String.valueOf(msg.obj), PayResult.class);
                    String resultInfo = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultInfo, "9000")) {
                        JSONObject result = JSON.parseObject(String.valueOf(msg.obj));
                        successCallback(result);
                    } else {
                        int status = -1;
                        // The first step maps each known resultStatus string to an index from 0 to
                        // 11; an unknown string leaves -1. A switch on a null String throws, so
                        // resultStatus must be present when the payment fails.
                        switch (resultInfo) {
                            case "4000": {
                                status = 0;
                                break;
                            }
                            case "4001": {
                                status = 1;
                                break;
                            }
                            case "4003": {
                                status = 2;
                                break;
                            }
                            case "4004": {
                                status = 3;
                                break;
                            }
                            case "4005": {
                                status = 4;
                                break;
                            }
                            case "4006": {
                                status = 5;
                                break;
                            }
                            case "4010": {
                                status = 6;
                                break;
                            }
                            case "5000": {
                                status = 7;
                                break;
                            }
                            case "6000": {
                                status = 8;
                                break;
                            }
                            case "6001": {
                                status = 9;
                                break;
                            }
                            case "6002": {
                                status = 10;
                                break;
                            }
                            case "8000": {
                                status = 11;
                                break;
                            }
                        }
                        // These defaults remain when the index has no case below. Both -1 (unknown
                        // status) and 0 (status "4000") end as errCode 4000 with the default
                        // message.
                        int errCode = 4000;
                        String message = "未知错误";
                        // The second step maps the index back to the matching numeric code with
                        // its message, e.g. "6001" becomes index 9, then errCode 6001 with the
                        // user-cancelled message.
                        switch (status) {
                            case 1: {
                                errCode = 4001;
                                message = "数据格式不正确";
                                break;
                            }
                            case 2: {
                                errCode = 4003;
                                message = "该用户绑定的支付宝账户被冻结或不允许支付";
                                break;
                            }
                            case 3: {
                                errCode = 4004;
                                message = "该用户已解除绑定";
                                break;
                            }
                            case 4: {
                                errCode = 4005;
                                message = "绑定失败或没有绑定";
                                break;
                            }
                            case 5: {
                                errCode = 4006;
                                message = "订单支付失败";
                                break;
                            }
                            case 6: {
                                errCode = 4010;
                                message = "重新绑定账户";
                                break;
                            }
                            case 7: {
                                errCode = 5000;
                                message = "重复请求";
                                break;
                            }
                            case 8: {
                                errCode = 6000;
                                message = "支付服务正在进行升级操作";
                                break;
                            }
                            case 9: {
                                errCode = 6001;
                                message = "用户中途取消支付操作";
                                break;
                            }
                            case 10: {
                                errCode = 6002;
                                message = "网络连接异常";
                                break;
                            }
                            case 11: {
                                errCode = 8000;
                                message = "正在处理中";
                                break;
                            }
                        }
                        failCallback(errCode, message);
                    }
                    break;
                }
            }
        }
    };

    public AliPay(BridgeHost webView, String callbackId) {
        super(webView, callbackId);
        // Sets the inherited channel field to identify this payment implementation.
        this.channel = "AliPay";
    }

    @Override
    public void request(String orderInfo) {
        // TextUtils.isEmpty covers both null and "". No pay thread is started in that case.
        if (TextUtils.isEmpty(orderInfo)) {
            failCallback(ErrCode.ERROR, "订单信息为空");
            return;
        }

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(webView.getActivity());
                // payV2 blocks until the payment flow finishes, so it runs on its own thread
                // rather than the caller's.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                // The map is sent as JSON text so the handler can parse it both as PayResult and
                // as a JSONObject.
                msg.obj = JSON.toJSONString(result);
                mHandler.sendMessage(msg);
            }
        };

        // 在子线程中发起支付
        Thread payThread = new Thread(payRunnable);
        // A new thread is started for every request.
        payThread.start();
    }
}
