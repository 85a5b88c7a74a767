/*
 * Adapts generic bus events to activity results. Only an "activityResult" event with a non-null
 * payload is unpacked into request code, result code and Intent for handleResult; any other event
 * reports not handled.
 */
package com.talsalio.h5lib.event;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;

public abstract class ActivityResultHandler extends EventHandler {
    @Override
    public boolean onExecute(String action, JSONObject data) {
        if ("activityResult".equals(action) && data != null) {
            return handleResult(
                data.getIntValue("requestCode"),
                data.getIntValue("resultCode"),
                (Intent) data.get("intent"));
        }
        return false;
    }

    public abstract boolean handleResult(int requestCode, int resultCode, Intent data);
}
