/*
 * Handles room calls from the web page by parsing the JSON params and reading callbackId and
 * account, plus a token for createRoom or a roomId for enterRoom; any other command returns early,
 * and every path returns null.
 */
package com.talsalio.h5lib.h.room;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talsalio.h5lib.service.Module;
import com.talsalio.h5lib.web.BridgeHost;

public class RoomBridge implements Module {

    /**
     * Reads the room request fields; the values are not used.
     */
    @Override
    public String invoke(BridgeHost webView, String command, String params) {
        JSONObject param = JSON.parseObject(params);
        String callbackId = param.getString("callbackId");
        String account = param.getString("account");
        String id = null;
        if ("createRoom".equals(command)) {
            id = param.getString("token");
        } else if ("enterRoom".equals(command)) {
            id = param.getString("roomId");
        } else {
            return null;
        }
        return null;
    }
}
