/*
 * Tests the app's start-up path under Robolectric. InitActivity runs its update check against a
 * local UpdateServer, which the JDK HTTPS proxy properties make the app's HTTPS reach. Each launch
 * test then waits for InitActivity to finish and checks what it started next: the WebViewActivity
 * hand-off with its extras, the package installer, or a toast on failure. The server and launcher
 * fields are shared between the helpers of one test. The @After method clears the JVM-wide proxy
 * properties and stops the server so that nothing carries over to the next test.
 */
package com.talsalio.smart.agriculture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.talsalio.h5lib.BridgeTestBase;
import com.talsalio.smart.agriculture.push.PopupPushActivity;
import com.talsalio.h5lib.WebViewActivity;
import com.talsalio.h5lib.util.AppContextHolder;
import com.talsalio.h5lib.util.AppInfo;
import com.talsalio.h5lib.util.FileUtils;
import com.talsalio.h5lib.util.StoragePaths;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import server.UpdateServer;

public class LaunchTest extends BridgeTestBase {
    /**
     * Set by serve(); stays null in tests that use no server, which stopServer checks.
     */
    private UpdateServer server;
    private InitActivity launcher;

    /**
     * System properties are JVM-wide, so without this a later test's HTTPS would go through a
     * proxy on a stopped port.
     */
    @After
    public void stopServer() throws Exception {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        if (server != null) {
            server.stop();
        }
    }

    /** Points the app's HTTPS at an update server on this machine, as the README's start does. */
    private File serve(String salt) throws Exception {
        // A fresh temporary directory for each test acts as the server's release folder, so APKs
        // written by one test are not seen by another.
        File releases = Files.createTempDirectory("releases").toFile();
        server = new UpdateServer(salt, releases);
        proxyTo(server.start());
        return releases;
    }

    private static void proxyTo(int port) {
        // These are the JDK's standard HTTPS proxy properties; start() returned the local port
        // passed in here.
        System.setProperty("https.proxyHost", "localhost");
        System.setProperty("https.proxyPort", String.valueOf(port));
    }

    private void launch(Intent intent) {
        // The storage permission is granted before setup(), so the launcher does not wait on a
        // refused permission dialog.
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        launcher = Robolectric.buildActivity(InitActivity.class, intent).setup().get();
    }

    private Intent handedOver() throws InterruptedException {
        // Finishing is the launcher's sign that it is done, whichever way the update check went.
        waitUntil(() -> launcher.isFinishing());
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void applicationInitialisesContextInfoAndPush() {
        Application app = RuntimeEnvironment.getApplication();
        // This test launches no activity; everything here comes from creating the Application.
        assertEquals(app, AppContextHolder.context);
        assertEquals("file:///android_asset/", AppInfo.assetsUrl);
        assertTrue(AppInfo.filesDir.endsWith("/"));
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertNotNull(manager.getNotificationChannel("com.talsalio.agriculture.push"));
        // only a registered device can bind an account
        final boolean[] bound = {false};
        // The stub's bindAccount fails while no device ID exists, so bound[0] can only become true
        // if start-up already called register. onFailed is left empty, so a failure shows as bound
        // staying false.
        PushServiceFactory.getCloudPushService().bindAccount("farmer", new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                bound[0] = true;
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
            }
        });
        assertTrue(bound[0]);
    }

    @Test
    public void upToDateHandsOverToTheWebViewWithTheExtras() throws Exception {
        // The salt under which the server accepts the app's sign;
        // refusedSignShowsTheServersMessageAndGoesOn uses a different one.
        serve("YOUR_SIGN_SALT");
        launch(new Intent().putExtra("notifyBean", "{\"title\":\"t\"}"));
        assertNotNull(launcher.findViewById(R.id.progressText));
        Intent next = handedOver();
        // The notifyBean extra given to InitActivity is copied unchanged into the WebViewActivity
        // intent.
        assertEquals("{\"title\":\"t\"}", next.getStringExtra("notifyBean"));
    }

    @Test
    public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        File releases = serve("YOUR_SIGN_SALT");
        // 5000 bytes whose last byte is 7, so a download that is cut short or left zero-filled
        // fails the byte comparison below.
        byte[] apk = new byte[5000];
        apk[4999] = 7;
        Files.write(new File(releases, "agriculture-1.0.1.apk").toPath(), apk);
        launch(new Intent());
        // The installer is started for a result, so it appears among activities started for a
        // result, not among the plain ones checked by handedOver().
        waitUntil(() -> shadowOf(launcher).peekNextStartedActivityForResult() != null);
        Intent install = shadowOf(launcher).getNextStartedActivityForResult().intent;
        File downloaded = new File(StoragePaths.downloadPath, "agriculture-1.0.1.apk");
        assertArrayEquals(apk, Files.readAllBytes(downloaded.toPath()));
        // The installer receives the same URI that FileUtils.getFileUri builds for the downloaded
        // file, typed as an Android package archive.
        assertEquals(FileUtils.getFileUri(launcher, downloaded), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("正在安装新版本...", ((TextView) launcher.findViewById(R.id.progressText)).getText().toString());
    }

    @Test
    public void refusedStoragePermissionGoesOnToThePage() throws Exception {
        // Built without launch(), so the storage permission is not held and the launcher asks for
        // it.
        launcher = Robolectric.buildActivity(InitActivity.class, new Intent()).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(launcher).getLastRequestedPermission();
        // Even when the user refuses, the launcher still hands over to the page.
        launcher.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        handedOver();
    }

    @Test
    public void refusedSignShowsTheServersMessageAndGoesOn() throws Exception {
        serve("another salt");
        launch(new Intent());
        handedOver();
        // The toast shows the text the server sent back for the bad sign.
        assertEquals("签名错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anOpenedNotificationReachesThePageThroughTheLauncher() throws Exception {
        Intent tapped = new Intent(RuntimeEnvironment.getApplication(), PopupPushActivity.class)
                .putExtra("title", "降雨预警").putExtra("summary", "明日有大雨").putExtra("extraMap", "{\"field\":\"3\"}");
        // The popup stub parses extraMap and calls onSysNoticeOpened in onCreate. The popup then
        // finishes at once and starts InitActivity.
        PopupPushActivity popup = Robolectric.buildActivity(PopupPushActivity.class, tapped).setup().get();
        assertTrue(popup.isFinishing());
        Intent init = shadowOf(popup).getNextStartedActivity();
        assertEquals(InitActivity.class.getName(), init.getComponent().getClassName());

        serve("YOUR_SIGN_SALT");
        launch(init);
        // The launcher's hand-off intent opens the web view, so the notification travels popup,
        // then launcher, then page.
        openWebView(handedOver());
        // lastScript() here is the page URL the web view just opened, fed back as the finished
        // page.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, lastScript());
        String event = lastScript();
        assertTrue(event.contains("new CustomEvent('onNotificationOpened'"));
        assertTrue(event.contains("\"title\":\"降雨预警\""));
        // extraMap reaches the page as a nested JSON object, not as a quoted string.
        assertTrue(event.contains("\"extraMap\":{\"field\":\"3\"}"));
    }

    @Test
    public void unreachableServerShowsTheFailureAndGoesOn() throws Exception {
        serve("YOUR_SIGN_SALT");
        // The proxy properties still point at the now-closed port, so the update request fails to
        // connect.
        server.stop();
        launch(new Intent());
        handedOver();
        // Only the presence of a toast is checked, since the failure text depends on the
        // connection error.
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }
}
