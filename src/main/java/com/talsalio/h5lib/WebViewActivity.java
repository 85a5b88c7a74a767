/*
 * Hosts a bridge-enabled WebView that always loads the packaged index page and lets that page talk
 * to the device. Connectivity and notification broadcasts, a notification carried by the launch
 * intent, and results of activities started for the page are turned into page events through
 * BridgeUtils or EventBus. The chrome client sends fullscreen video to a touch-blocking container
 * over the decor view and maps page audio and camera requests to runtime permissions. It also
 * routes file inputs to a bottom sheet whose choice returns through onActivityResult to the stored
 * upload callbacks. Downloads go to DownloadManager, and back presses close fullscreen video
 * first, then walk page history, then need a double press to exit.
 */
package com.talsalio.h5lib;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.PermissionRequest;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talsalio.h5lib.activity.BaseActivity;
import com.talsalio.h5lib.bean.DialogIntentItem;
import com.talsalio.h5lib.bottomsheet.BottomDialog;
import com.talsalio.h5lib.bottomsheet.DialogItemView;
import com.talsalio.h5lib.event.EventBus;
import com.talsalio.h5lib.util.AndroidBug5497Workaround;
import com.talsalio.h5lib.util.AppInfo;
import com.talsalio.h5lib.util.CameraPermissions;
import com.talsalio.h5lib.util.FileUtils;
import com.talsalio.h5lib.web.BridgeHost;
import com.talsalio.h5lib.web.BridgeUtils;
import com.talsalio.h5lib.web.BridgeWebChromeClient;
import com.talsalio.h5lib.web.BridgeWebView;
import com.talsalio.h5lib.web.BridgeWebViewClient;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.wang.avi.AVLoadingIndicatorView;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WebViewActivity extends BaseActivity implements BridgeWebChromeClient.FileChooserCallback, BridgeHost {

    /**
     * Set only by parseIntentUrl and loaded once at the end of initViews.
     */
    private String url;
    private BridgeWebView webView;
    private AVLoadingIndicatorView loadingIndicator;
    /**
     * customViewContainer exists only while fullscreen video is shown; showCustomView creates it,
     * and hideCustomView removes and nulls it.
     */
    private FrameLayout webViewContainer, customViewContainer;
    private Toolbar toolbar;
    private TextView titleText;

    // 自定义“视频”视图
    private View customView;
    private RxPermissions rxPermissions;
    /**
     * One shared params instance, reused for every view added to the fullscreen container and the
     * decor view.
     */
    protected static final FrameLayout.LayoutParams MATCH_PARENT_PARAMS = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    /**
     * Kept so hideCustomView can tell the WebView that the fullscreen view was dismissed.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * Pending file-input callbacks stored by onChooseFile. onDismiss and onActivityResult each
     * answer and null them, so whichever path answers first leaves null for the other.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageArray;
    private CompositeDisposable disposables;

    /**
     * Notification from the launch intent, held until onPageFinished dispatches it once and clears
     * it.
     */
    private JSONObject pendingNotification = null;

    /**
     * Time of the last back press that showed the exit toast; 0 means none yet.
     */
    private long lastBackPressTime = 0;


    /**
     * Registered in onCreate and unregistered in onDestroy; turns connectivity changes and
     * opened-notification broadcasts into page events.
     */
    BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
                JSONObject jsonObject = JSON.parseObject("{}");
                // A missing active network counts as disconnected, so the payload is
                // {"isConnected":false}.
                jsonObject.put("isConnected", activeNetwork != null && activeNetwork.isConnected());
                BridgeUtils.dispatchEvent(WebViewActivity.this, "CONNECTIVITY_CHANGE", JSON.toJSONString(jsonObject));
            } else if ("onNotificationOpened".equals(action)) {
                if (intent.hasExtra("notifyBean")) {
                    // The extra must hold a JSON object string; it is parsed and serialized again
                    // before dispatch.
                    JSONObject jsonObject = JSON.parseObject(intent.getStringExtra("notifyBean"));
                    BridgeUtils.dispatchEvent(WebViewActivity.this, "onNotificationOpened", JSON.toJSONString(jsonObject));
                }
            }
        }
    };

    /**
     * Routes fullscreen video to the activity with a forced orientation, shows the page title in
     * the toolbar, and turns page media requests into runtime permission requests.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    private class WebViewChromeClient extends BridgeWebChromeClient {
        WebViewChromeClient(BridgeWebView webView) {
            super(webView);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            showCustomView(view, callback);
            // Landscape while video is fullscreen; the matching immersive flags are applied in
            // onConfigurationChanged.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        @Override
        public void onHideCustomView() {
            hideCustomView();
            // Portrait is forced on exit rather than the orientation from before the video.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            titleText.setText(title);
        }

        @Override
        public void onPermissionRequest(final PermissionRequest request) {
            // PermissionRequest exists from API 21; below that the request is neither granted nor
            // denied here.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;

            // Only an audio capture request is honored. A request for video alone leaves resource
            // unset and is denied, while [AUDIO_CAPTURE, VIDEO_CAPTURE] asks for RECORD_AUDIO and
            // CAMERA.
            String resource = "";
            String[] resources = request.getResources();
            for (String r : resources) {
                if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(r)) {
                    resource = Manifest.permission.RECORD_AUDIO;
                    break;
                }
            }
            if (resource.length() == 0) {
                request.deny();
                return;
            }
            // A page that also asks for video needs the camera permission as well.
            String[] permissions = Arrays.asList(resources).contains(PermissionRequest.RESOURCE_VIDEO_CAPTURE)
                    ? new String[]{resource, Manifest.permission.CAMERA} : new String[]{resource};

            Disposable subscription = rxPermissions.request(permissions)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) {
                            if (aBoolean) {
                                // All requested page resources are granted together; RxPermissions
                                // emits true only when every listed permission is granted.
                                request.grant(resources);
                            } else {
                                request.deny();
                            }
                        }
                    });
            // Tracked so a pending permission prompt is disposed with the activity.
            disposables.add(subscription);
        }
    }

    /**
     * Only one fullscreen view is shown at a time: a second request is answered at once as hidden,
     * and the current view stays.
     */
    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {

        if (null != customView) {
            callback.onCustomViewHidden();
            return;
        }

        // The decor view is cast to FrameLayout, and the container is layered over the whole
        // window content.
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        customViewContainer = new FullscreenContainer(this);
        customViewContainer.addView(view, MATCH_PARENT_PARAMS);
        decor.addView(customViewContainer, MATCH_PARENT_PARAMS);

        customView = view;
        customViewCallback = callback;

    }

    /**
     * Queues the file with the system DownloadManager into the public Downloads folder. The
     * request runs only on Wi-Fi, and no download id or completion is tracked here.
     */
    private void downloadFile(String url, String contentDisposition, String mimetype) {
        // 指定下载地址
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // 允许媒体扫描，根据下载的文件类型被加入相册、音乐等媒体库
        request.allowScanningByMediaScanner();
        // 设置通知的显示类型，下载进行时和完成后显示通知
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // 不允许在计费流量下下载
        request.setAllowedOverMetered(false);
        // 不在下载管理界面显示该记录
        request.setVisibleInDownloadsUi(false);
        // 允许漫游时下载
        request.setAllowedOverRoaming(true);
        // 允许下载的网路类型
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        // 设置下载文件保存的路径和文件名
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
        // The name comes from URLUtil.guessFileName: a URL ending in /report.pdf with no
        // Content-Disposition yields report.pdf.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        // 添加一个下载任务
        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        downloadManager.enqueue(request);
    }

    /**
     * Black backing view for fullscreen video.
     */
    static class FullscreenContainer extends FrameLayout {

        public FullscreenContainer(Context context) {
            super(context);
            setBackgroundColor(context.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Consuming every touch keeps taps from reaching the activity content beneath the
            // container.
            return true;
        }
    }

    /**
     * Does nothing unless a fullscreen view is showing, so repeated hide calls have no effect.
     */
    private void hideCustomView() {
        if (null == customView) {
            return;
        }

        // Remove the custom view from its container.
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        // The container and view fields are cleared before the callback is told, so a re-entrant
        // hide returns early; customViewCallback itself stays set.
        decor.removeView(customViewContainer);
        customViewContainer = null;
        customView = null;

        if (customViewCallback != null) customViewCallback.onCustomViewHidden();

        // Show the content view.
        webView.setVisibility(View.VISIBLE);
    }

    private void parseIntentUrl() {
        // The page is always the packaged index page under AppInfo.assetsUrl; the intent supplies
        // only an optional notification.
        url = AppInfo.assetsUrl + "dist/index.html";

        Intent intent = getIntent();
        if (intent.hasExtra("notifyBean")) {
            pendingNotification = JSON.parseObject(intent.getStringExtra("notifyBean"));
        }
    }


    /**
     * Binds the views, builds the WebView with its clients and download listener, and finally
     * loads url, so parseIntentUrl must run first.
     */
    private void initViews() {
        toolbar = findViewById(ViewIds.toolbar);
        titleText = findViewById(ViewIds.titleText);
        loadingIndicator = findViewById(ViewIds.loadingIndicator);
        // The spinner starts visible for the first load; onPageStarted and onPageFinished toggle
        // it after that.
        loadingIndicator.smoothToShow();

        webViewContainer = findViewById(ViewIds.webViewContainer);

        // Hidden until a finished page's URL starts with http.
        toolbar.setVisibility(View.GONE);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The activity itself is passed as the bridge's host.
        webView = new BridgeWebView(this, this);

        BridgeWebChromeClient chromeClient = new WebViewChromeClient(webView);
        // File inputs in the page come back to onChooseFile.
        chromeClient.setChooser(this);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new BridgeWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // smoothToHide is called only while the spinner is visible, and smoothToShow only
                // while it is not.
                if (loadingIndicator.getVisibility() == View.VISIBLE) {
                    loadingIndicator.smoothToHide();
                }
                toolbar.setVisibility(url.startsWith("http") ? View.VISIBLE : View.GONE);

                // Dispatched after a load finishes and then nulled, so later page loads do not
                // repeat it.
                if (pendingNotification != null) {
                    BridgeUtils.dispatchEvent(WebViewActivity.this, "onNotificationOpened", JSON.toJSONString(pendingNotification));
                    pendingNotification = null;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (loadingIndicator.getVisibility() != View.VISIBLE) {
                    loadingIndicator.smoothToShow();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("tmall:") || url.startsWith("alipays:")
                        || url.startsWith("mailto:") || url.startsWith("")
                        || url.startsWith("tbopen:") || url.startsWith("sms:")) {
                    Intent alert = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        // With no matching app, the exception is only logged and the page stays
                        // where it is.
                        startActivity(alert);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }else if (url.startsWith("intent:")){
                        try {
                            // The intent: URL is parsed, limited to BROWSABLE activities and
                            // stripped of component and selector, so it cannot name a specific
                            // component.
                            Intent intent = Intent.parseUri(url, 0);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            startActivity(intent);
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                    }
                else {
                    view.loadUrl(url);
                }
                return true;
            }
        });
        webViewContainer.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Every download the page starts is handed to downloadFile; the user agent and
                // content length are not passed on.
                downloadFile(url, contentDisposition, mimetype);
            }
        });
        webView.loadUrl(url);
    }


    @Override
    public void onChooseFile(ValueCallback<Uri> callback, ValueCallback<Uri[]> callbackArray, final Intent intent) {
        uploadMessage = callback;
        uploadMessageArray = callbackArray;
        PackageManager packageManager = getPackageManager();
        List<BottomDialog.ListItem> items = new ArrayList<>();
        String type = intent.getType();
        if (type == null || type.length() == 0 || type.contains("image")) {
            List<ResolveInfo> list = packageManager.queryIntentActivities(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 0);
            for (ResolveInfo info : list) {
                String title = info.loadLabel(packageManager).toString();
                Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Each camera entry carries its own output file in DCIM named by
                // System.nanoTime(), such as 123456789.jpg, turned into a Uri by FileUtils.
                i.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getFileUri(this, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), System.nanoTime() + ".jpg")));
                i.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                items.add(new DialogIntentItem(i, title));
            }
        }
        if (type != null && type.contains("video")) {
            List<ResolveInfo> list = packageManager.queryIntentActivities(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), 0);
            for (ResolveInfo info : list) {
                String title = info.loadLabel(packageManager).toString();
                Intent i = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                i.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                items.add(new DialogIntentItem(i, title));
            }
        }
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
        for (ResolveInfo info : list) {
            String title = info.loadLabel(packageManager).toString();
            Intent i = new Intent(intent);
            i.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            items.add(new DialogIntentItem(i, title));
        }
        BottomDialog.BottomDialogBuilder dialogBuilder = new BottomDialog.BottomDialogBuilder();
        dialogBuilder.setTitle("");
        dialogBuilder.setTitleColor(AppColors.text_gray);
        dialogBuilder.setItems(items);
        dialogBuilder.setDismissOnSelect(true);
        dialogBuilder.setListener(new BottomDialog.SelectListener() {
            @Override
            public void onDismiss() {
                // Dismissing answers any still-pending callback with null, which releases the
                // page's file input.
                if (null != uploadMessage) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
                if (null != uploadMessageArray) {
                    uploadMessageArray.onReceiveValue(null);
                    uploadMessageArray = null;
                }
            }

            @Override
            public void onItemSelected(DialogItemView item) {
                // Every item built above is a DialogIntentItem, so the cast holds.
                final Intent itemIntent = ((DialogIntentItem) item.getItem()).getIntent();
                if (MediaStore.ACTION_IMAGE_CAPTURE.equals(itemIntent.getAction())) {
                    Disposable request = rxPermissions.request(CameraPermissions.CAMERA)
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean aBoolean) {
                                    if (aBoolean) {
                                        // Photo capture goes through CameraCallActivity. The
                                        // original action moves to the action extra and the action
                                        // is cleared, and setClass replaces the component picked
                                        // from the sheet; EXTRA_OUTPUT stays in the extras.
                                        itemIntent.putExtra("action", itemIntent.getAction());
                                        itemIntent.setAction(null);
                                        itemIntent.setClass(WebViewActivity.this, CameraCallActivity.class);
                                        startActivityForResult(itemIntent, 104);
                                    } else {
                                        showToast("");
                                    }
                                }
                            });
                    disposables.add(request);
                } else if (MediaStore.ACTION_VIDEO_CAPTURE.equals(itemIntent.getAction())) {
                    final Disposable request = rxPermissions.request(CameraPermissions.CAMERA)
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean aBoolean) {
                                    if (aBoolean) {
                                        // Video capture launches the chosen recorder directly once
                                        // camera permission is granted.
                                        startActivityForResult(itemIntent, 104);
                                    } else {
                                        showToast("");
                                    }
                                }
                            });
                    disposables.add(request);
                } else {
                    // Other apps need no permission. All three launches use request code 104,
                    // which onActivityResult routes to the upload callbacks.
                    startActivityForResult(itemIntent, 104);
                }
            }
        });
        dialogBuilder.show(getSupportFragmentManager(), BottomDialog.class.getSimpleName());
    }

    @Override
    public void addDisposable(Disposable request) {
        // Null requests are ignored; the others live until onDestroy disposes the set.
        if (null != request) {
            disposables.add(request);
        }
    }

    @Override
    public void evaluateJavascript(final String script) {
        // The script runs through loadUrl on the UI thread, so it must be a URL the WebView runs
        // as code, such as one starting with javascript:. Null is ignored.
        if (script != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(script);
                }
            });
        }
    }

    @Override
    public FragmentActivity getActivity() {
        return this;
    }

    @Override
    public Context getContext() {
        return this;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 104 answers the file input. Any other code is forwarded to EventBus as an
        // activityResult object holding requestCode, resultCode and the raw intent.
        if (requestCode == 104) {
            // A cancel or any result other than OK answers both pending callbacks with null.
            if (resultCode != Activity.RESULT_OK) {
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
                if (uploadMessageArray != null) {
                    uploadMessageArray.onReceiveValue(null);
                    uploadMessageArray = null;
                }
                return;
            }

            // The multi-file callback is answered first; the single callback is used only when no
            // array callback is pending.
            if (uploadMessageArray != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // From API 21, FileChooserParams.parseResult turns the result intent into the
                    // Uri array.
                    uploadMessageArray.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                    uploadMessageArray = null;
                } else {
                    // Older versions wrap data.getData() in a one-element array, which holds null
                    // when no intent came back.
                    Uri result = null == data ? null : data.getData();
                    uploadMessageArray.onReceiveValue(new Uri[]{result});
                }
                uploadMessageArray = null;
            } else if (uploadMessage != null) {
                Uri result = null == data ? null : data.getData();
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else {
            JSONObject jsonObject = JSON.parseObject("{}");
            jsonObject.put("requestCode", requestCode);
            jsonObject.put("resultCode", resultCode);
            jsonObject.put("intent", data);
            EventBus.dispatch("activityResult", jsonObject);
        }
    }

    @Override
    public void onBackPressed() {
        // Order: close fullscreen video, else go back in page history, else require a second press
        // within 3000 ms to leave. Presses at 10000 and 11500 ms differ by 1500, so the second
        // finishes the activity. A press at 14000 after one at 10000 differs by 4000, so it only
        // shows the toast again.
        if (null != customView) {
            hideCustomView();
        } else {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                long currentPressTime = System.currentTimeMillis();
                if (currentPressTime - lastBackPressTime > 3000) {
                    Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
                    lastBackPressTime = currentPressTime;
                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape hides the status and navigation bars, with sticky immersive mode on API 21 and
        // later. Portrait clears the flags, and other orientations leave them unchanged.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
                } else {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters here. The content view must be set before initViews looks up views, the
        // permissions helper and disposables before any client can use them, and parseIntentUrl
        // must run before initViews loads url.
        setContentView(LayoutIds.activity_web_view);
        AndroidBug5497Workaround.assistActivity(this, false);

        rxPermissions = new RxPermissions(this);
        disposables = new CompositeDisposable();

        parseIntentUrl();

        initViews();

        // Registered after the WebView exists, since each handled broadcast is dispatched straight
        // to the page.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("onNotificationReceived");
        filter.addAction("onNotificationOpened");
        // The page's events come from the system and from this app only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(connectivityReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(connectivityReceiver, filter);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is torn down and nulled, the receiver registered in onCreate is
        // unregistered, and pending permission and bridge work is disposed.
        if (webView != null) {
            webView.clearHistory();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        unregisterReceiver(connectivityReceiver);

        disposables.dispose();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards pause and resume to the WebView; both rely on initViews having created it.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

}
