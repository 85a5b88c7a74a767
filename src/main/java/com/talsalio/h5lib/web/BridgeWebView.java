/*
 * WebView that loads bridge pages and exposes itself to their JavaScript as nativeBridge. Its only
 * exposed method, postMessage, looks up a Module by service name in ModuleRegistry and passes it
 * the host, the action and the raw params string. The module's reply string goes back to the page
 * synchronously. Settings enable JavaScript, DOM storage, file access and app cache, fix text zoom
 * at 100 and turn zooming off.
 */
package com.talsalio.h5lib.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.talsalio.h5lib.service.Module;
import com.talsalio.h5lib.service.ModuleRegistry;
import com.talsalio.h5lib.util.AppInfo;

@SuppressLint("SetJavaScriptEnabled")
public class BridgeWebView extends WebView {
    private BridgeHost host;

	public BridgeWebView(Context context, BridgeHost host) {
		super(context);
		this.host = host;
        initSettings();
	}

	private void initSettings() {
        setHorizontalScrollBarEnabled(false);//禁止横向滚动条
        setVerticalScrollBarEnabled(false); //禁止纵向滚动条
        WebSettings webSettings = this.getSettings();

        // Both file-URL restrictions are applied only when AppInfo.sdkVersion is above Jelly Bean
        // (API 16).
        if (AppInfo.sdkVersion > Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowUniversalAccessFromFileURLs(false);//本地页面不可跨域
            webSettings.setAllowFileAccessFromFileURLs(false);//本地页面不可读其他文件
        }
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setTextZoom(100);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setWebContentsDebuggingEnabled(true);
        }

        // Only methods annotated with @JavascriptInterface, here postMessage, can be called from
        // the page through this name.
        addJavascriptInterface(this, "nativeBridge");

	}

    /**
      * @param service 服务名
      * @param action 事件
      * @param params 参数
      * @return response result, or null if no module is registered for the service
     */
    @JavascriptInterface
    public String postMessage(String service, String action, String params) {
        // The WebView calls this on a background thread, not the UI thread. Module code that
        // touches views must therefore switch threads, for example through MainThreadDispatcher.
        Module module = ModuleRegistry.getModule(service);
        if (module == null) {
            return null;
        }
        return module.invoke(host, action, params);
    }
}
