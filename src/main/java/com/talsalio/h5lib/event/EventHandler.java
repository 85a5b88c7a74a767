/*
 * Base for bus subscribers. onExecute returns true to stop further delivery, and priority, which
 * defaults to 0, sets the call order, higher first.
 */
package com.talsalio.h5lib.event;

import com.alibaba.fastjson.JSONObject;

public abstract class EventHandler {
    private int priority;
    public int getPriority() {
        return this.priority;
    }

    public abstract boolean onExecute(String eventName, JSONObject param);

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
