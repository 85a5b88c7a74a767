/*
 * Notification-click target for the push SDK: when a system notice is opened it restarts the app
 * at InitActivity in a fresh task, passing the notice as a JSON string extra that InitActivity
 * copies on to the web view screen, and then closes itself.
 */
package com.talsalio.smart.agriculture.push;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.sdk.android.push.AndroidPopupActivity;
import com.talsalio.h5lib.bean.NotifyBean;
import com.talsalio.smart.agriculture.InitActivity;
import com.talsalio.smart.agriculture.R;

import java.util.Map;

/**
 * 点击推送后的回调
 */
public class PopupPushActivity extends AndroidPopupActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_push);
    }

    @Override
    protected void onSysNoticeOpened(String title, String summary, Map<String, String> mapexpand) {
        //消息通知方式打开
        Intent intent = new Intent(this, InitActivity.class);
        //通知栏推送可以通过在Intent对象中添加标志位设置跳转后启动模式：
        // Intent.FLAG_ACTIVITY_NEW_TASK, Intent.FLAG_ACTIVITY_CLEAR_TASK
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        NotifyBean jsNotifyBean = new NotifyBean();
        jsNotifyBean.setType("onNotificationOpened");
        jsNotifyBean.setTitle(title);
        jsNotifyBean.setSummary(summary);

        // Round-trips the extra map through JSON to turn the Map into the JSON object type that
        // setExtraMap takes.
        jsNotifyBean.setExtraMap(JSON.parseObject(JSON.toJSONString(mapexpand)));
        intent.putExtra("notifyBean", JSON.toJSONString(jsNotifyBean));
        startActivity(intent);
        finish();
    }
}
