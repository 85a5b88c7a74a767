/*
 * Builds and sends JavaScript into the page. Replies to bridge calls go as a JSON BridgeResponse
 * into sdtz.bridge.receive, and events go out as DOM CustomEvents. Scripts can also be read from
 * assets or wrapped in an immediately invoked function. sendSuccess and sendError build the same
 * response shape and differ only in code, message and whether data is set.
 */
package com.talsalio.h5lib.web;

import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talsalio.h5lib.bridge.base.BridgeResponse;
import com.talsalio.h5lib.bridge.base.ErrCode;
import com.talsalio.h5lib.util.FileUtils;

public class BridgeUtils {
    /**
     * Wraps an expression so the page evaluates it and returns the value. wrapScript("a+b", false)
     * gives (function(){return a+b;})(), and with asString true it gives (function(){return
     * 'a+b';})().
     */
    public static String wrapScript(String script, boolean asString) {
        StringBuilder builder = new StringBuilder();
        String ending;
        builder.append("(function(){return ");
        if(asString) {
            builder.append("'");
            builder.append(script);
            ending = "';";
        } else {
            builder.append(script);
            ending = ";";
        }
        builder.append(ending);
        builder.append("})()");
        return builder.toString();
    }

    static void loadScript(WebView webView, String js_path) {
        String js = FileUtils.readAssetAsString(webView.getContext(), js_path);
        // Runs the asset's content through a javascript: URL, which executes it in the page
        // currently loaded.
        webView.loadUrl("javascript:" + js);
    }
    public static void receiveMessage(BridgeHost webView, String response) {
        if (webView != null) {
            // response is inserted unquoted as a JavaScript argument, so it must be valid JSON
            // text, like the output of sendSuccess and sendError.
            webView.evaluateJavascript(String.format("javascript:sdtz.bridge.receive(%s);", response));
        }
    }
    public static void sendError(BridgeHost webView, String callbackId, int errCode, String message, boolean keepCallback) {
        if (webView != null) {
            BridgeResponse response = new BridgeResponse();
            response.setCode(errCode);
            response.setMessage(message);
            response.setCallbackId(callbackId);
            response.setKeepCallback(keepCallback);
            String result = JSON.toJSONString(response);
            receiveMessage(webView, result);
        }
    }

    public static void sendSuccess(BridgeHost webView, String callbackId, JSONObject data, boolean keepCallback) {
        if (webView != null) {
            BridgeResponse response = new BridgeResponse();
            response.setCode(ErrCode.SUCCESS);
            response.setMessage("成功");
            response.setCallbackId(callbackId);
            response.setData(data);
            response.setKeepCallback(keepCallback);
            String result = JSON.toJSONString(response);
            receiveMessage(webView, result);
        }
    }

    public static void dispatchEvent(BridgeHost webView, String event, String detail) {
        // detail is inserted as a JavaScript expression, so it must be JSON or a quoted string.
        // event is placed inside single quotes as the event type, and the page reads the payload
        // from the event's detail property.
        webView.evaluateJavascript(String.format("javascript:var params = {}; " +
                "params.detail = %s; var event = new CustomEvent('%s', params); " +
                "document.dispatchEvent(event);", detail, event));
    }
}
