/*
 * Runs an Alipay SDK authorization on a background thread and reports the outcome to the web page.
 * startAuth starts a thread that calls AuthTask.authV2, turns the result map into JSON text and
 * posts it to the handler. The handler maps the status codes to either sendResult or sendError.
 * The handler binds to the looper of the thread that constructs this object, so construction must
 * happen on a thread that has one. Each instance keeps a single callbackId, so one instance serves
 * one authorization request.
 */
package com.talsalio.h5lib.auth.alipay;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.AuthTask;
import com.talsalio.h5lib.function.payment.alipay.PayResult;
import com.talsalio.h5lib.web.BridgeHost;
import com.talsalio.h5lib.web.BridgeUtils;

import java.util.Map;

public class AlipayAuth {
    /**
     * Tag that startAuth puts on its message and that handleMessage switches on; it is the only
     * value used.
     */
    private static final int SDK_AUTH_FLAG = 1;

    public BridgeHost webView;
    private String callbackId;

    public AlipayAuth(BridgeHost webView, String callbackId){
        this.callbackId = callbackId;
        this.webView = webView;
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int code = 0;
            String message = null;
            switch (msg.what) {
                case SDK_AUTH_FLAG: {
                    // msg.obj holds the JSON text of the SDK result map, and PayResult reads the
                    // status and sub code from it.
                    PayResult payResult = PayResult.parse(String.valueOf(msg.obj));
                    String resultStatus = payResult.getResultStatus();
                    // resultStatus 为9000时再根据结果码判断
                    if (TextUtils.equals(resultStatus, "9000")) {
                        String signCode = payResult.getSubCode();
                        // Sub code "200" is the success case: the whole result map is returned
                        // with a channel field added, and the return skips sendError below.
                        if (TextUtils.equals(signCode, "200")) {
                            JSONObject result = JSON.parseObject(String.valueOf(msg.obj));
                            result.put("channel", "");
                            sendResult(result);
                            return;
                        }
                        // Other sub codes become numeric error codes. For example, "1005" yields
                        // code 1005 with the frozen-account message, and any unlisted sub code
                        // falls back to 4000.
                        switch (signCode) {
                            case "202":
                                code = 202;
                                message = "";
                                break;
                            case "1005":
                                code = 1005;
                                message = "账户已冻结，如有疑问，请联系支付宝技术支持";
                                break;
                            default:
                                code = 4000;
                                message = "";
                                break;
                        }
                    } else {
                        // 其他状态值则为授权失败
                        switch (resultStatus) {
                            // For example, "6001" gives code 6001 with the cancel message, while
                            // "4000" and any unlisted status share code 4000.
                            case "6001":
                                code = 6001;
                                message = "用户中途取消支付操作";
                                break;
                            case "6002":
                                code = 6002;
                                message = "";
                                break;
                            case "4000":
                            default:
                                code = 4000;
                                message = "";
                                break;
                        }
                    }

                    // Reached by every outcome except sub code 200, using the code and message
                    // chosen by the branches above.
                    sendError(code, message);
                    break;
                }
            }
        }
    };
    
    /**
     * Both report methods answer the callbackId captured at construction.
     */
    public void sendError(int code, String message) {
        BridgeUtils.sendError(webView, callbackId, code, message, false);
    }

    public void sendResult(JSONObject jsonObject) {
        BridgeUtils.sendSuccess(webView, callbackId, jsonObject, false);
    }
    
    public void startAuth(final String authInfo) {
        Runnable authRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造AuthTask 对象
                AuthTask authTask = new AuthTask(webView.getActivity());
                // 调用授权接口，获取授权结果
                Map<String, String> result = authTask.authV2(TextUtils.isEmpty(authInfo) ? "" : authInfo, true);

                // The result is sent as JSON text so the handler can parse it on its own looper
                // thread, away from the worker thread.
                Message msg = new Message();
                msg.what = SDK_AUTH_FLAG;
                msg.obj = JSON.toJSONString(result);
                handler.sendMessage(msg);
            }
        };

        // 在子线程中发起授权
        Thread authThread = new Thread(authRunnable);
        authThread.start();
    }
}
