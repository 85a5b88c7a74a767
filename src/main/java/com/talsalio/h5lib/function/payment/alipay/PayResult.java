package com.talsalio.h5lib.function.payment.alipay;

import com.alibaba.fastjson.JSON;

/**
 * The Alipay SDK's result map (resultStatus, result, memo) as a bean, for payment and sign-in.
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public static PayResult parse(String json) {
        return JSON.parseObject(json, PayResult.class);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public void setResultStatus(String resultStatus) {
        this.resultStatus = resultStatus;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    /**
     * result_code from the result text, which reads like "success=true&result_code=200&...";
     * "" when it has none.
     */
    public String getSubCode() {
        if (result != null) {
            for (String pair : result.split("&")) {
                if (pair.startsWith("result_code=")) {
                    return pair.substring("result_code=".length()).replace("\"", "");
                }
            }
        }
        return "";
    }
}
