package com.talsalio.h5lib.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The update server's "error_response", sent instead of a result when it refuses a request.
 */
public class ErrorResponse {
    @SerializedName("sub_msg")
    private String subMsg;

    public String getSubMsg() {
        return subMsg;
    }
}
