/*
 * After each page finishes loading, injects globals for OS version, platform, status bar height
 * and app version name, then runs bridge.js from assets in the page. Load errors replace the page
 * body's HTML, and SSL certificate errors cancel the load.
 */
package com.talsalio.h5lib.web;

import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talsalio.h5lib.util.AppInfo;
import com.talsalio.h5lib.util.PackageHelper;

import java.util.Locale;

public class BridgeWebViewClient extends WebViewClient {

	@Override
	public void onPageFinished(WebView webView, String url) {
		super.onPageFinished(webView, url);
        PackageInfo packageInfo = PackageHelper.getPackageInfo(webView.getContext());
        // Locale.CHINA only affects how %d is formatted. For example, SDK 30 and a height of 72
        // give window.____os_version____=30 and window.____status_bar_height____=72.
        webView.loadUrl(String.format(Locale.CHINA, "javascript:(function(){" +
                "window.____os_version____=%d;" +
                "window._____platform_____=1;" +
                "window.____status_bar_height____=%d;" +
                "window.appVer=\"%s\"})()", Build.VERSION.SDK_INT, AppInfo.statusBarHeight, packageInfo.versionName));

        // Loaded after the globals, so they already exist if bridge.js reads them when it starts.
        BridgeUtils.loadScript(webView, "bridge.js");

	}

	@Override
	public void onPageStarted(WebView webView, String url, Bitmap favicon) {
		super.onPageStarted(webView, url, favicon);
    }


    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        String errorHtml = "";
        // errorHtml is inserted inside double quotes, so it must not contain unescaped double
        // quotes or newlines.
        webView.loadUrl("javascript:document.body.innerHTML=\"" + errorHtml + "\"");
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler errorHandler, SslError sslError) {
        errorHandler.cancel();// 证书错误时停止加载
    }

}
