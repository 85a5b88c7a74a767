/*
 * Drives the WebView's file chooser the way the web engine would. It registers a camera app and a
 * gallery app for the image intents, calls the chrome client's onShowFileChooser with image-only
 * params, and reads the rows of the bottom dialog that appears. Each test then clicks a row,
 * presses cancel or recreates the activity, and checks what reached the engine's callback through
 * the shared chosen array. The camera path runs CameraCallActivity as a separate Robolectric
 * activity and hands its result back to WebViewActivity, so the order of start, capture result and
 * outer result matters.
 */
package com.talsalio.h5lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

public class FileChooserTest extends BridgeTestBase {
    /**
     * Holds whatever the engine's callback received, as a one-slot array so the lambda can write
     * it. chooseImage seeds it with an empty array, so a null afterwards shows the callback ran
     * with null rather than never ran.
     */
    private Uri[][] chosen;

    /** The web engine's part that Robolectric lacks: a chooser result's URIs. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class EngineFileChooserParams {
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            // Only an OK result with an intent yields one URI, taken from data.getData(). A cancel
            // or a missing intent gives null, for example RESULT_CANCELED with null data.
            return resultCode == Activity.RESULT_OK && data != null ? new Uri[]{data.getData()} : null;
        }
    }

    /**
     * Builds a minimal entry the shadow package manager can list for an intent. The label becomes
     * the dialog row's text, and the component name is the package plus ".Main".
     */
    private static ResolveInfo app(String label, String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.nonLocalizedLabel = label;
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        return info;
    }

    /** The page's file input asks for an image: the engine calls onShowFileChooser. */
    private LinearLayout chooseImage() {
        // Carries the action, openable category and image type of an image picker query. The
        // two-row assertion depends on the chooser finding both this entry and the camera entry.
        Intent picker = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*");
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), app("相机", "org.camera"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(picker, app("图库", "org.gallery"));
        chosen = new Uri[1][];
        chosen[0] = new Uri[0];
        // Calls the chrome client the activity installed, as the engine does when the page's file
        // input is tapped. The lambda stores whatever array comes back.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, value -> chosen[0] = value,
                new WebChromeClient.FileChooserParams() {
                    @Override
                    public int getMode() {
                        return MODE_OPEN;
                    }

                    @Override
                    public String[] getAcceptTypes() {
                        return new String[]{"image/*"};
                    }

                    @Override
                    public boolean isCaptureEnabled() {
                        return false;
                    }

                    @Override
                    public CharSequence getTitle() {
                        return null;
                    }

                    @Override
                    public String getFilenameHint() {
                        return null;
                    }

                    @Override
                    public Intent createIntent() {
                        return null;
                    }
                });
        // Showing a dialog fragment commits a fragment transaction, so the looper must run before
        // the tag lookup can find it.
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("BottomDialog");
        // This layout holds one row per app, and the tests read and click rows by index.
        return dialog.getView().findViewById(ViewIds.pop_dialog_content_layout);
    }

    private static String label(LinearLayout rows, int index) {
        return ((TextView) rows.getChildAt(index).findViewById(ViewIds.popup_dialog_item)).getText().toString();
    }

    @Test
    @Config(shadows = EngineFileChooserParams.class)
    public void aCameraChoiceGoesThroughCameraCallActivityAndItsPhotoReachesThePage() {
        openWebView();
        grant(Manifest.permission.CAMERA);
        LinearLayout rows = chooseImage();
        // The camera entry comes first and the gallery second, matching the registered labels.
        assertEquals(2, rows.getChildCount());
        assertEquals("相机", label(rows, 0));
        assertEquals("图库", label(rows, 1));

        // With CAMERA granted, the camera row does not start the camera app itself. It starts
        // CameraCallActivity for a result, with request code 104.
        rows.getChildAt(0).performClick();
        idle();
        ShadowActivity.IntentForResult call = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CameraCallActivity.class.getName(), call.intent.getComponent().getClassName());
        assertEquals(104, call.requestCode);

        // CameraCallActivity is built from the forwarded intent. On setup it launches the image
        // capture with an EXTRA_OUTPUT URI, and that URI is what the page must finally get.
        CameraCallActivity camera = Robolectric.buildActivity(CameraCallActivity.class, call.intent).setup().get();
        ShadowActivity.IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(output);
        // The camera app answers with no data, yet CameraCallActivity still finishes OK. The
        // photo's location must therefore come from its own result intent.
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());

        // Hands CameraCallActivity's result to WebViewActivity under the intent it was started
        // with. The engine callback then receives exactly the output URI.
        shadowOf(activity).receiveResult(call.intent, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        assertArrayEquals(new Uri[]{output}, chosen[0]);
    }

    @Test
    public void aPickerChoiceThatIsCancelledAnswersNothing() {
        openWebView();
        LinearLayout rows = chooseImage();
        // Row 1 is the gallery, which is started directly, so the started intent names the
        // gallery's own package.
        rows.getChildAt(1).performClick();
        idle();
        ShadowActivity.IntentForResult call = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("org.gallery", call.intent.getComponent().getPackageName());
        shadowOf(activity).receiveResult(call.intent, Activity.RESULT_CANCELED, null);
        // The seeded empty array becoming null shows the cancel was passed on to the callback as
        // null.
        assertNull(chosen[0]);
    }

    @Test
    public void theDialogClosesWhenTheSystemRecreatesTheScreen() {
        openWebView();
        chooseImage();
        // Destroys and rebuilds the activity. The new activity's fragment manager must not bring
        // back the bottom dialog.
        controller.recreate();
        idle();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("BottomDialog"));
    }

    @Test
    public void dismissingTheDialogAnswersNothing() {
        openWebView();
        LinearLayout rows = chooseImage();
        // The cancel button sits two parents above the rows layout, in the dialog's root view.
        View cancel = ((View) rows.getParent().getParent()).findViewById(ViewIds.cancel);
        cancel.performClick();
        idle();
        // Dismissing without a choice still answers the callback, and it answers with null.
        assertNull(chosen[0]);
    }
}
