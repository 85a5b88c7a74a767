/*
 * Initialises shared process state when the application starts: the application context holder
 * first, then app info, then the network client.
 */
package com.talsalio.h5lib.app;

import android.app.Application;

import com.talsalio.h5lib.i.network.RetrofitClient;
import com.talsalio.h5lib.util.AppContextHolder;
import com.talsalio.h5lib.util.AppInfo;

public class BaseApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before the other two initialisations run.
        AppContextHolder.context = getApplicationContext();
        AppInfo.init(this);
        // The host that AppUpdateService names; other services pass whole URLs.
        RetrofitClient.getInstance().init("https://app.example/");
    }
}
