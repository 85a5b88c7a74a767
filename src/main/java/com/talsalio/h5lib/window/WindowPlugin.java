/*
 * Handles the page's quit and back calls on its activity: invoke posts the call to
 * MainThreadDispatcher and returns null, and handleCall finishes the activity for quit or runs its
 * back-press handling for back.
 */
package com.talsalio.h5lib.window;

import com.alibaba.fastjson.JSONObject;
import com.talsalio.h5lib.service.Module;
import com.talsalio.h5lib.web.BridgeHandler;
import com.talsalio.h5lib.web.BridgeHost;
import com.talsalio.h5lib.web.MainThreadDispatcher;

/**
 * 处理与窗口操作相关的任务
 */
public class WindowPlugin extends BridgeHandler implements Module {
    @Override
    public String invoke(final BridgeHost webView, String key, String params) {
        MainThreadDispatcher.post(this, new Object[]{webView, key, params});
        return null;
    }

    @Override
    public void handleCall(final BridgeHost webView, final String key, JSONObject params) {
        // Other keys do nothing, and nothing is sent back to the page.
        if ("quit".equals(key)) {
            webView.getActivity().finish();
        } else if ("back".equals(key)) {
            webView.getActivity().onBackPressed();
        }

    }


}
