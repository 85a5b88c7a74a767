package com.talsalio.h5lib;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talsalio.h5lib.web.BridgeWebView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Starts WebViewActivity as the app does and talks to its BridgeWebView as the page would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BridgeTestBase {
    // The app keeps paths under external storage in static fields, so every test shares one.
    private static File storage;

    protected ActivityController<WebViewActivity> controller;
    protected WebViewActivity activity;
    protected BridgeWebView webView;

    @Before
    public void shareExternalStorage() throws IOException {
        if (storage == null) {
            storage = Files.createTempDirectory("storage").toFile();
        }
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
    }

    protected void openWebView(Intent intent) {
        controller = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        activity = controller.get();
        ViewGroup container = activity.findViewById(ViewIds.webViewContainer);
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof BridgeWebView) {
                webView = (BridgeWebView) child;
            }
        }
    }

    protected void openWebView() {
        openWebView(new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class));
    }

    /** Calls a module as bridge.js does, then lets the main thread run what it posted. */
    protected String post(String service, String action, String params) {
        String answer = webView.postMessage(service, action, params);
        idle();
        return answer;
    }

    protected String lastScript() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** The response that the page's sdtz.bridge.receive got last. */
    protected JSONObject received() {
        String script = lastScript();
        String prefix = "javascript:sdtz.bridge.receive(";
        if (script == null || !script.startsWith(prefix)) {
            return null;
        }
        return JSON.parseObject(script.substring(prefix.length(), script.length() - 2));
    }

    protected void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread until the condition holds, for work that another thread finishes. */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            idle();
            Thread.sleep(20);
        }
    }
}
