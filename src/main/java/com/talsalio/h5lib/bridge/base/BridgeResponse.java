/*
 * A mutable bean of the result code, message, the page's callback id, optional data and a
 * keep-callback flag.
 */
package com.talsalio.h5lib.bridge.base;

import com.alibaba.fastjson.JSONObject;

/**
 * What the page's sdtz.bridge.receive gets, serialised by fastjson.
 */
public class BridgeResponse {
    /**
     * fastjson reads these fields through their getters when serialising, so a field without a
     * getter would not be sent.
     */
    private int code;
    private String message;
    private String callbackId;
    private JSONObject data;
    private boolean keepCallback;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCallbackId() {
        return callbackId;
    }

    public void setCallbackId(String callbackId) {
        this.callbackId = callbackId;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public boolean isKeepCallback() {
        return keepCallback;
    }

    public void setKeepCallback(boolean keepCallback) {
        this.keepCallback = keepCallback;
    }
}
