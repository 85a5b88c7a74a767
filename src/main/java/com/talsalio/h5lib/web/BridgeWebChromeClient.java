/*
 * Logs page console messages and handles the page's file-input requests. Each request becomes a
 * GET_CONTENT Intent for openable content, which is handed, together with the WebView's result
 * callback, to a FileChooserCallback supplied through setChooser. With no chooser set, no Intent
 * is built.
 */
package com.talsalio.h5lib.web;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class BridgeWebChromeClient extends WebChromeClient {
    private FileChooserCallback chooser;

    public BridgeWebChromeClient(BridgeWebView webView) {
    }

    private void openFileChooser(ValueCallback<Uri> callback1, ValueCallback<Uri[]> callback2, String acceptTypes, String capture) {
        if (chooser != null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(TextUtils.isEmpty(acceptTypes) ? "*/*" : acceptTypes);
            chooser.onChooseFile(callback1, callback2, intent);
        }
    }

    public void setChooser(FileChooserCallback chooser) {
        this.chooser = chooser;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Log.i("BridgeWebChromeClient", "【onConsoleMessage】\n" +
                "message=" + consoleMessage.message() + "\n" +
                "lineNumber=" + consoleMessage.lineNumber() + "\n" +
                "messageLevel=" + consoleMessage.messageLevel() + "\n" +
                "sourceId=" + consoleMessage.sourceId());
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        openFileChooser(null, filePathCallback, fileChooserParams.getAcceptTypes() != null? fileChooserParams.getAcceptTypes()[0] :  null, "");
        // Returning true tells the WebView that the app has taken charge of filePathCallback.
        return true;
    }

    public interface FileChooserCallback {
        /**
         * callback1 is the single-Uri form and callback2 the multi-Uri form; when called from
         * onShowFileChooser, callback1 is always null.
         */
        void onChooseFile(ValueCallback<Uri> callback1, ValueCallback<Uri[]> callback2, Intent intent);
    }
}
