/*
 * Runs the app once through its start-up path and prints each step to standard output, with
 * assertions only where a cast or lookup would fail. The local server's port is set as the JDK
 * HTTPS proxy, and InitActivity's permission request is answered as allowed. The test then polls
 * the main looper until the launcher finishes or 15 seconds pass, and prints its progress text and
 * last toast. If the launcher started a next screen, it opens WebViewActivity with that intent,
 * plays the engine's page-finished callback and prints the start of what was injected.
 */
package com.talsalio.smart.agriculture;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talsalio.h5lib.ViewIds;
import com.talsalio.h5lib.WebViewActivity;
import com.talsalio.h5lib.web.BridgeWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import server.UpdateServer;

/**
 * The README's start: the app in Robolectric, its update check answered by the update server
 * stand-in on this machine, printing what each screen shows. Run by name, not among the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        File releases = Files.createTempDirectory("releases").toFile();
        UpdateServer server = new UpdateServer("YOUR_SIGN_SALT", releases);
        System.setProperty("https.proxyHost", "localhost");
        System.setProperty("https.proxyPort", String.valueOf(server.start()));
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());

        InitActivity launcher = Robolectric.buildActivity(InitActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(launcher).getLastRequestedPermission();
        System.out.println("InitActivity asks for " + Arrays.toString(request.requestedPermissions) + "; the user taps Allow");
        // Both steps are needed: granting in the shadow application makes later permission checks
        // pass, and onRequestPermissionsResult delivers the user's answer to the waiting activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        launcher.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);

        // Gives the update check up to 15 s. Each pass runs whatever was posted to the main
        // looper, then sleeps 20 ms so background work can progress; the loop ends early once the
        // launcher finishes.
        long end = System.currentTimeMillis() + 15000;
        while (!launcher.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("InitActivity shows: \"" + ((TextView) launcher.findViewById(R.id.progressText)).getText()
                + "\", last toast: " + ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // next is null when the launcher started nothing before the deadline, and the run then
        // ends after stopping the server.
        System.out.println("Update check over; next screen: " + (next == null ? "none" : next.getComponent().getClassName()));
        server.stop();
        if (next == null) {
            return;
        }

        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
        ViewGroup container = page.findViewById(ViewIds.webViewContainer);
        // The WebView is taken as the container's last child.
        BridgeWebView webView = (BridgeWebView) container.getChildAt(container.getChildCount() - 1);
        String url = shadowOf(webView).getLastLoadedUrl();
        System.out.println("WebViewActivity opens " + url);
        // the engine's part: the page has loaded
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        // After onPageFinished, the last loaded URL is the injected javascript: script instead of
        // the page URL.
        String script = shadowOf(webView).getLastLoadedUrl();
        System.out.println("On page finish it injects: " + script.substring(0, script.indexOf('\n')) + " ...");
    }
}
