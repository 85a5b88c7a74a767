/*
 * Gson-mapped result of an app version query: success flag, numeric code, description, download
 * URL, message and a nested error object. Instances are filled by Gson during deserialization or
 * by the setters, and are read through the getters.
 */
package com.talsalio.h5lib.bean;

import com.google.gson.annotations.SerializedName;

public class AppVersion {
    private boolean Success;

    @SerializedName("Code")
    private int code;
    @SerializedName("Description")
    private String description;

    @SerializedName("DownLoadUrl")
    private String downLoadUrl;
    /**
     * Filled only when the JSON carries an "error_response" object; otherwise it stays null.
     */
    @SerializedName("error_response")
    private ErrorResponse errorResponse;

    @SerializedName("Msg")
    private String msg;

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getDownLoadUrl() {
        return downLoadUrl;
    }

    public ErrorResponse getErrorResponse() {
        return errorResponse;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isSuccess() {
        return Success;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDownLoadUrl(String downLoadUrl) {
        this.downLoadUrl = downLoadUrl;
    }

    public void setErrorResponse(ErrorResponse errorResponse) {
        this.errorResponse = errorResponse;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setSuccess(boolean success) {
        Success = success;
    }
}
