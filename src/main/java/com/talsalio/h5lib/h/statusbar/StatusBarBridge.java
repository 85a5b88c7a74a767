package com.talsalio.h5lib.h.statusbar;

import com.alibaba.fastjson.JSONObject;
import com.talsalio.h5lib.service.Module;
import com.talsalio.h5lib.util.StatusBarUtils;
import com.talsalio.h5lib.web.BridgeHandler;
import com.talsalio.h5lib.web.BridgeHost;
import com.talsalio.h5lib.web.MainThreadDispatcher;

/**
 * Native status bar actions for the web page; the action name arrives in data.
 */
public class StatusBarBridge extends BridgeHandler implements Module {

    @Override
    public String invoke(BridgeHost webView, String data, String callbackId) {
        // The work is handed to the main thread, so invoke returns null at once.
        MainThreadDispatcher.post(this, new Object[]{webView, data, callbackId});
        return null;
    }

    @Override
    public void handleCall(BridgeHost webView, String data, JSONObject params) {
        if ("setStatusBarStyle".equals(data)) {
            // A missing isDark reads as false.
            boolean isDark = params.getBooleanValue("isDark");
            StatusBarUtils.setDarkMode(webView.getActivity(), isDark);
        } else if ("setStatusBarBackground".equals(data)) {
            String color = params.getString("color");
            StatusBarUtils.setStatusBarColor(webView.getActivity(), color);
        }
    }
}
