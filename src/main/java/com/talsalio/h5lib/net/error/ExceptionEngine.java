/*
 * Maps a request failure to an ApiException by testing its type in a fixed order: an ApiException
 * passes through unchanged, then HTTP status errors, parse errors, other I/O errors, and anything
 * left over as UNKNOWN.
 */
package com.talsalio.h5lib.net.error;

import com.alibaba.fastjson.JSONException;
import com.google.gson.JsonParseException;
import com.google.gson.stream.MalformedJsonException;

import retrofit2.HttpException;

import java.io.IOException;

/**
 * Turns any request failure into an ApiException with its own code.
 */
public class ExceptionEngine {
    /**
     * These four are the only codes this class creates; an ApiException passed in keeps its own
     * code.
     */
    public static final int UNKNOWN = 1000;
    public static final int PARSE_ERROR = 1001;
    public static final int NETWORK_ERROR = 1002;
    public static final int HTTP_ERROR = 1003;

    public static ApiException toApiException(Throwable e) {
        if (e instanceof ApiException) {
            return (ApiException) e;
        }
        if (e instanceof HttpException) {
            // The status goes into the message, so a 404 response gives code 1003 with (404) in
            // its text.
            return new ApiException(HTTP_ERROR, "服务器返回异常(" + ((HttpException) e).code() + ")");
        }
        // MalformedJsonException is an IOException, so parse failures are told apart first.
        if (e instanceof JsonParseException || e instanceof JSONException || e instanceof MalformedJsonException) {
            return new ApiException(PARSE_ERROR, "数据解析错误");
        }
        if (e instanceof IOException) {
            return new ApiException(NETWORK_ERROR, "网络连接失败");
        }
        return new ApiException(UNKNOWN, "未知错误");
    }
}
