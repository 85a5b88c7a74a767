/*
 * A plain bean carrying a notification's type, title, summary and extra fields, filled and read
 * only through its setters and getters.
 */
package com.talsalio.h5lib.bean;

import com.alibaba.fastjson.JSONObject;

/**
 * An opened push notification as the page's event receives it.
 */
public class NotifyBean {
    private String type;
    private String title;
    private String summary;
    /**
     * The notification's extra key-value pairs, kept as a fastjson object.
     */
    private JSONObject extraMap;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public JSONObject getExtraMap() {
        return extraMap;
    }

    public void setExtraMap(JSONObject extraMap) {
        this.extraMap = extraMap;
    }
}
