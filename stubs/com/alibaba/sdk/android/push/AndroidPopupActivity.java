/*
 * Stand-in for the Aliyun push SDK's AndroidPopupActivity (not served by any registry here): the
 * screen a tapped notification opens. It reads the notification's "title", "summary" and
 * "extraMap" (a JSON object of strings) from its intent and hands them to onSysNoticeOpened.
 */
package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.HashMap;
import java.util.Map;

public abstract class AndroidPopupActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String extra = getIntent().getStringExtra("extraMap");
        Map<String, String> extraMap = extra == null ? new HashMap<String, String>()
                : JSON.parseObject(extra, new TypeReference<Map<String, String>>() {});
        onSysNoticeOpened(getIntent().getStringExtra("title"), getIntent().getStringExtra("summary"), extraMap);
    }

    protected abstract void onSysNoticeOpened(String title, String summary, Map<String, String> extraMap);
}
