/*
 * Checks the web shell activity under Robolectric by calling the callbacks that its WebView
 * registered, as the browser engine would. Those callbacks are the WebViewClient, the
 * WebChromeClient and the download listener, each reached through Robolectric shadows. After each
 * call a test idles the main looper and asserts on the activity's views, permission requests,
 * toasts, receivers, DownloadManager requests and what the page last loaded. Each test starts with
 * openWebView(), and the webView and activity fields used afterwards come from BridgeTestBase.
 */
package com.talsalio.h5lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talsalio.h5lib.util.FileUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

public class WebShellTest extends BridgeTestBase {

    /**
     * Plays the engine's part of reporting a finished load to the client the activity installed,
     * then idles so work the client posted to the main looper has run before the caller asserts.
     */
    private void pageFinished(String url) {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageFinished(webView, url);
        idle();
    }

    @Test
    public void opensTheLocalPageAndInjectsTheBridgeWhenItFinishes() {
        openWebView();
        String page = "file:///android_asset/dist/index.html";
        // Before any finish, the last load is the page URL itself, so the bridge script is not yet
        // injected.
        assertEquals(page, lastScript());
        assertSame(webView, shadowOf(webView).getJavascriptInterface("nativeBridge"));
        // a local page with the bridge reads no other files and reaches no other origin
        assertFalse(webView.getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(webView.getSettings().getAllowUniversalAccessFromFileURLs());
        // The loading indicator stays visible until the first page finish hides it.
        View indicator = activity.findViewById(ViewIds.loadingIndicator);
        assertEquals(View.VISIBLE, indicator.getVisibility());

        pageFinished(page);
        // On finish, the contents of the bridge.js asset are loaded as a single javascript: URL,
        // which replaces the page URL as the last load.
        assertEquals("javascript:" + FileUtils.readAssetAsString(activity, "bridge.js"), lastScript());
        assertEquals(View.GONE, indicator.getVisibility());
        // The toolbar stays hidden for the local file page; compare the https page in the next
        // test, where it is shown.
        assertEquals(View.GONE, activity.findViewById(ViewIds.toolbar).getVisibility());
    }

    @Test
    public void httpPagesShowTheToolbarWithTheirTitle() {
        openWebView();
        pageFinished("https://example.org/news");
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.toolbar).getVisibility());
        // The title the page reports is copied into the toolbar's title text as it stands.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "新闻");
        assertEquals("新闻", ((TextView) activity.findViewById(ViewIds.titleText)).getText().toString());
    }

    @Test
    public void aLinkThatNoAppOpensLeavesThePageOpen() {
        openWebView();
        // With checkActivities(true), Robolectric makes startActivity throw
        // ActivityNotFoundException when no activity resolves the intent, which is the case for
        // this weixin: link.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Returning true means the WebView does not try to load the scheme itself, and the failed
        // hand-off leaves the activity running.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "weixin://dl/business"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aPageGetsMicrophoneAndCameraOnlyWithBothPermissions() {
        openWebView();
        // Only the microphone is granted at first, while the page asks for audio and video capture
        // together.
        grant(Manifest.permission.RECORD_AUDIO);
        // A one-element array lets the anonymous request record which answer the activity gave.
        final String[] answer = {null};
        PermissionRequest call = new PermissionRequest() {
            @Override
            public Uri getOrigin() {
                return Uri.parse("file:///android_asset/");
            }

            @Override
            public String[] getResources() {
                return new String[]{RESOURCE_AUDIO_CAPTURE, RESOURCE_VIDEO_CAPTURE};
            }

            @Override
            public void grant(String[] resources) {
                answer[0] = "granted";
            }

            @Override
            public void deny() {
                answer[0] = "denied";
            }
        };
        shadowOf(webView).getWebChromeClient().onPermissionRequest(call);
        idle();
        // Null means the page has had no answer yet, because the activity is still waiting on the
        // system permission dialog.
        assertNull(answer[0]);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Both Android permissions are requested, in this order, even though RECORD_AUDIO is
        // already held.
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}, asked.requestedPermissions);
        // Audio granted but camera denied: the page's request is denied as a whole.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals("denied", answer[0]);

        grant(Manifest.permission.CAMERA);
        // The same request is repeated once both permissions are held, and this time it is
        // granted.
        shadowOf(webView).getWebChromeClient().onPermissionRequest(call);
        idle();
        assertEquals("granted", answer[0]);
    }

    @Test
    public void backGoesBackThenAFirstPressWarnsAndASecondCloses() {
        openWebView();
        // While the WebView has history, back navigates within the page exactly once and keeps the
        // activity open.
        shadowOf(webView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        shadowOf(webView).setCanGoBack(false);
        // Without history, the first press only shows a toast and the second press finishes the
        // activity.
        activity.onBackPressed();
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void connectivityAndOpenedNotificationsReachThePageAsEvents() {
        openWebView();
        // only the system and this app can send them
        ShadowApplication.Wrapper receiver = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.intentFilter.hasAction("onNotificationOpened")).findFirst().get();
        // Masking with the flag checks only the RECEIVER_NOT_EXPORTED bit, so other registration
        // flags do not affect the assertion.
        assertEquals(Context.RECEIVER_NOT_EXPORTED, receiver.flags & Context.RECEIVER_NOT_EXPORTED);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // A connectivity broadcast becomes a CONNECTIVITY_CHANGE CustomEvent whose detail is a
        // JSON object with isConnected.
        assertTrue(lastScript().contains("params.detail = {\"isConnected\":true}; var event = new CustomEvent('CONNECTIVITY_CHANGE'"));

        // The notifyBean extra is JSON text and reaches the event detail unchanged.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("onNotificationOpened").putExtra("notifyBean", "{\"title\":\"降雨\"}"));
        idle();
        assertTrue(lastScript().contains("params.detail = {\"title\":\"降雨\"}; var event = new CustomEvent('onNotificationOpened'"));
    }

    @Test
    public void aNotificationInTheStartIntentReachesThePageAfterTheFirstPageFinish() {
        // The notification arrives in the intent that opens the activity, with its type field
        // naming the event to fire.
        openWebView(new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("notifyBean", "{\"type\":\"onNotificationOpened\",\"title\":\"虫害预警\"}"));
        pageFinished("file:///android_asset/dist/index.html");
        assertTrue(lastScript().contains("CustomEvent('onNotificationOpened'"));
        assertTrue(lastScript().contains("虫害预警"));
        // A second finish of the same page fires no event, so the start-intent notification is
        // delivered only once.
        pageFinished("file:///android_asset/dist/index.html");
        assertFalse(lastScript().contains("CustomEvent"));
    }

    @Test
    public void webDownloadsAreHandedToTheDownloadManager() {
        openWebView();
        // The file name comes only from the content-disposition header.
        shadowOf(webView).getDownloadListener().onDownloadStart("https://example.org/files/report.pdf",
                "agent", "attachment; filename=report.pdf", "application/pdf", 1024);
        DownloadManager manager = activity.getSystemService(DownloadManager.class);
        // The newest request is the last index, getRequestCount() - 1.
        DownloadManager.Request request = shadowOf(manager).getRequest(shadowOf(manager).getRequestCount() - 1);
        assertEquals("https://example.org/files/report.pdf", shadowOf(request).getUri().toString());
        // The request targets the public Download directory under the file name report.pdf.
        assertTrue(shadowOf(request).getDestination().toString().endsWith("/Download/report.pdf"));
    }

    @Test
    public void fullScreenVideoShowsTheCustomViewAndBackHidesIt() {
        openWebView();
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        View video = new View(activity);
        final boolean[] hidden = {false};
        // The lambda serves as the CustomViewCallback, whose one method is onCustomViewHidden.
        // Showing the view requests landscape and adds a FrameLayout holding the video as the
        // decor view's last child.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        FrameLayout fullscreen = (FrameLayout) decor.getChildAt(decor.getChildCount() - 1);
        assertSame(video, fullscreen.getChildAt(0));

        // While a video is full screen, back hides it: the callback runs and the frame is
        // detached, and the activity does not finish.
        activity.onBackPressed();
        assertTrue(hidden[0]);
        assertNull(fullscreen.getParent());
        assertFalse(activity.isFinishing());

        chrome.onShowCustomView(new View(activity), () -> { });
        // Hiding through the chrome client, rather than through back, also restores portrait.
        chrome.onHideCustomView();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }
}
