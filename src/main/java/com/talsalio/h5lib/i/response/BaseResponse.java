/*
 * Gson model of the server's envelope that maps Ret, InfoMsg and Data to code, message and data; a
 * missing Ret leaves code at 0.
 */
package com.talsalio.h5lib.i.response;

import com.google.gson.annotations.SerializedName;

public class BaseResponse<T> {
    @SerializedName("Ret")
    private int code;
    @SerializedName("InfoMsg")
    private String message;
    @SerializedName("Data")
    private T data;

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }
}
