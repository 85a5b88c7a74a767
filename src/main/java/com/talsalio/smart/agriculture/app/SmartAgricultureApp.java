/*
 * Application entry that installs MultiDex, pins the font scale and sets up push messaging at
 * startup. onCreate runs initPush, which first creates the notification channel on Android 8+,
 * then initializes the cloud push SDK and registers with it, logging the outcome, and finally
 * registers the vendor push channels. Every lookup through getResources resets a non-default font
 * scale to 1.0.
 */
package com.talsalio.smart.agriculture.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.huawei.HuaWeiRegister;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.talsalio.h5lib.app.BaseApplication;

public class SmartAgricultureApp extends BaseApplication {
    private void createPushChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            // Notifications posted on Android 8+ must name this channel id; importance HIGH lets
            // them appear as heads-up alerts.
            NotificationChannel androidChannel = new
                    NotificationChannel("com.talsalio.agriculture.push", "常规通知", NotificationManager.IMPORTANCE_HIGH);
            // 配置通知渠道的属性
            androidChannel.setDescription("提醒消息和活动推送");
            // 设置通知出现时是否亮灯
            androidChannel.enableLights(true);
            androidChannel.setLightColor(Color.RED);
            // 设置通知出现时是否振动
            androidChannel.enableVibration(true);
            // Durations in milliseconds, alternating off and on, starting with a 100 ms pause
            // before the first 200 ms vibration.
            long[] vibrationPattern = new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400};
            // 设置通知振动的频率
            androidChannel.setVibrationPattern(vibrationPattern);
            //创建好通知渠道

            notificationManager.createNotificationChannel(androidChannel);

        }
    }

    private void initPush() {
        createPushChannel();
        // 初始化SDK
        PushServiceFactory.init(this);
        // 获取消息推送服务
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        // Registration reports back asynchronously and the callback only logs, so a failure does
        // not stop startup.
        pushService.register(this, new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                Log.d("SmartAgricultureApp","init cloudchannel success");
            }

            @Override
            public void onFailed(String errorCode, String errorMsg) {
                Log.d("SmartAgricultureApp","init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMsg);
            }
        });
        // 注册方法会自动判断是否支持小米系统推送，如不支持会跳过注册
        MiPushRegister.register(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        // 注册方法会自动判断是否支持华为系统推送，如不支持会跳过注册
        HuaWeiRegister.register(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // Runs after super so the secondary dex files are loaded before onCreate and any code that
        // needs them.
        MultiDex.install(base);
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        Configuration configuration = resources.getConfiguration();
        // Makes text ignore the system font size setting, e.g. a user scale of 1.3 is rewritten to
        // 1.0 and applied to these resources.
        if (configuration.fontScale != 1.0f) {
            configuration.fontScale = 1.0f;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initPush();
    }
}
