/*
 * Proxies HTTP requests from the page through the app's Retrofit ApiService. invoke posts the call
 * through MainThreadDispatcher and returns null. handleCall reads url, method and data from the
 * settings object and picks the GET or POST service method, with or without a parameter map. It
 * then composes ResponseTransformer and the app schedulers onto the Observable and answers
 * callbackId with the response as a JSON object or with an error code and message. Any other call
 * name or method gets error 1004.
 */
package com.talsalio.h5lib.request;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talsalio.h5lib.i.network.RetrofitClient;
import com.talsalio.h5lib.i.api.ApiService;
import com.talsalio.h5lib.net.error.ApiException;
import com.talsalio.h5lib.net.error.ExceptionEngine;
import com.talsalio.h5lib.i.response.ResponseTransformer;
import com.talsalio.h5lib.net.rx.RxSchedulers;
import com.talsalio.h5lib.web.BridgeHandler;
import com.talsalio.h5lib.web.BridgeHost;
import com.talsalio.h5lib.web.BridgeUtils;
import com.talsalio.h5lib.web.MainThreadDispatcher;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

public class RequestHandler extends BridgeHandler implements com.talsalio.h5lib.service.Module {
    @Override
    public String invoke(final BridgeHost webView, final String name, final String params) {
        MainThreadDispatcher.post(this, new Object[]{webView, name, params});
        return null;
    }

    @Override
    public void handleCall(final BridgeHost webView, final String name, final JSONObject params) {
        String callbackId = params.getString("callbackId");

        if ("request".equals(name)) {
            JSONObject settings = params.getJSONObject("settings");
            String url = settings.getString("url");
            String method = settings.getString("method");
            JSONObject data = settings.getJSONObject("data");

            // A missing or empty method defaults to GET, and the checks below ignore case, so
            // "post" also works.
            if (TextUtils.isEmpty(method)) method = "GET";
            // Stays null for methods other than GET and POST, for example "PUT", which then falls
            // through to error 1004.
            Observable request = null;
            ApiService apiService = RetrofitClient.getInstance().create(ApiService.class);

            if ("GET".equalsIgnoreCase(method)) {
                if (data == null) {
                    request = apiService.get(url);
                } else {
                    // getInnerMap passes the data object's fields as the request parameter map.
                    request = apiService.getWithParams(url, data.getInnerMap());
                }
            } else if ("POST".equalsIgnoreCase(method)) {
                if (data == null) {
                    request = apiService.post(url);
                } else {
                    request = apiService.postWithParams(url, data.getInnerMap());
                }
            }

            if (request != null) {
                request = request.compose(ResponseTransformer.transformer()).compose(RxSchedulers.getInstance().applySchedulers());
                webView.addDisposable(request.subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        // The response is written to JSON text and parsed back, so whatever type
                        // the service returns reaches sendSuccess as a JSONObject.
                        BridgeUtils.sendSuccess(webView, callbackId, JSON.parseObject(JSON.toJSONString(o)), false);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // An ApiException supplies its own code and message; any other throwable
                        // is reported as ExceptionEngine.UNKNOWN with the default message.
                        int code = ExceptionEngine.UNKNOWN;
                        String message = "";
                        if (throwable instanceof ApiException) {
                            ApiException e = (ApiException) throwable;
                            code = e.getCode();
                            message = e.getErrorMessage();
                        }
                        BridgeUtils.sendError(webView, callbackId, code, message, false);
                    }
                }));
                // Returning here skips the unsupported-call error below.
                return;
            }
            //不支持暂不支持
        }
        BridgeUtils.sendError(webView, callbackId, 1004, "暂不支持该功能", false);
    }
}
