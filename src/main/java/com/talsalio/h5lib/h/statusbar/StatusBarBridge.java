/*
 * Applies status bar changes asked for by the web page: invoke returns null at once and passes
 * this handler with the raw arguments to MainThreadDispatcher, while handleCall acts on
 * setStatusBarStyle and setStatusBarBackground against the host activity.
 */
package com.talsalio.h5lib.h.statusbar;

import com.alibaba.fastjson.JSONObject;
import com.talsalio.h5lib.service.Module;
import com.talsalio.h5lib.util.StatusBarUtils;
import com.talsalio.h5lib.web.BridgeHandler;
import com.talsalio.h5lib.web.BridgeHost;
import com.talsalio.h5lib.web.MainThreadDispatcher;

/**
 * Native status bar actions for the web page.
 */
public class StatusBarBridge extends BridgeHandler implements Module {

    @Override
    public String invoke(BridgeHost webView, String command, String message) {
        MainThreadDispatcher.post(this, new Object[]{webView, command, message});
        return null;
    }

    @Override
    public void handleCall(BridgeHost webView, String command, JSONObject params) {
        // Any other command is ignored and gets no reply.
        if ("setStatusBarStyle".equals(command)) {
            // getBooleanValue yields false when isDark is absent, so a missing flag is passed on
            // as false.
            boolean isDark = params.getBooleanValue("isDark");
            StatusBarUtils.setDarkMode(webView.getActivity(), isDark);
        } else if ("setStatusBarBackground".equals(command)) {
            String color = params.getString("color");
            StatusBarUtils.setStatusBarColor(webView.getActivity(), color);
        }
    }
}
