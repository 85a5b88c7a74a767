/*
 * Each test opens the WebView, posts to a module and checks the Android effect: a toast, the
 * bottom dialog, WebView navigation, the activity finishing, or the window's status bar flag and
 * colour. actionSheet shows the "BottomDialog" fragment, whose content layout puts the title row
 * before the button rows, so button i is row i+1. The last test records the last loaded script
 * before posting, which shows that the unhandled services load nothing into the page.
 */
package com.talsalio.h5lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * NativeUI, Runtime, SysSetting, Webcast and an unknown service, called as the page calls them.
 */
public class ShellModulesTest extends BridgeTestBase {

    private LinearLayout actionSheet() {
        // A title and two buttons give three rows.
        post("NativeUI", "actionSheet", "{\"callbackId\":\"cb1\",\"data\":{\"title\":\"操作\",\"buttons\":[\"拍照\",\"相册\"]}}");
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("BottomDialog");
        return dialog.getView().findViewById(ViewIds.pop_dialog_content_layout);
    }

    @Test
    public void showToastShowsTheContentAndNothingWhenEmpty() {
        openWebView();
        post("NativeUI", "showToast", "{\"callbackId\":\"cb1\",\"data\":{\"content\":\"保存成功\"}}");
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        post("NativeUI", "showToast", "{\"callbackId\":\"cb2\",\"data\":{\"content\":\"\"}}");
        // Empty content shows no toast, so the count stays at 1.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void actionSheetAnswersTheChosenIndex() {
        openWebView();
        LinearLayout rows = actionSheet();
        assertEquals(3, rows.getChildCount());
        assertEquals("操作", ((TextView) rows.getChildAt(0).findViewById(ViewIds.popup_dialog_item)).getText().toString());
        // Row 2 is the second button and is answered as index 1, because the title row shifts
        // every button by one.
        rows.getChildAt(2).performClick();
        idle();
        assertEquals("cb1", received().getString("callbackId"));
        assertEquals(1, received().getJSONObject("data").getIntValue("index"));
    }

    @Test
    public void actionSheetDismissedAnswersMinusOne() {
        openWebView();
        LinearLayout rows = actionSheet();
        ((View) rows.getParent().getParent()).findViewById(ViewIds.cancel).performClick();
        // Cancelling answers index -1 on the same callback.
        idle();
        assertEquals(-1, received().getJSONObject("data").getIntValue("index"));
    }

    @Test
    public void runtimeBackGoesBackInTheWebViewAndQuitCloses() {
        openWebView();
        // With a history to go back to, back calls goBack once and leaves the activity open.
        shadowOf(webView).setCanGoBack(true);
        post("Runtime", "back", "{}");
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        post("Runtime", "quit", "{}");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sysSettingSetsTheStatusBarStyleAndColour() {
        openWebView();
        View decor = activity.getWindow().getDecorView();
        post("SysSetting", "setStatusBarStyle", "{\"isDark\":true}");
        // isDark true sets SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, the flag for dark status icons; false
        // clears it.
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        post("SysSetting", "setStatusBarStyle", "{\"isDark\":false}");
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        post("SysSetting", "setStatusBarBackground", "{\"color\":\"#2E7D32\"}");
        // The colour string is parsed as an Android colour and applied to the window's status bar.
        assertEquals(Color.parseColor("#2E7D32"), activity.getWindow().getStatusBarColor());
    }

    @Test
    public void webcastAndUnknownServicesAnswerNothing() {
        openWebView();
        // Records the script loaded at start, so any script loaded by the calls below would change
        // lastScript.
        String page = lastScript();
        assertNull(post("Webcast", "createRoom", "{\"callbackId\":\"cb1\",\"account\":\"a\",\"token\":\"t\"}"));
        assertNull(post("Webcast", "enterRoom", "{\"callbackId\":\"cb2\",\"roomId\":\"7\"}"));
        assertNull(post("Weather", "today", "{}"));
        assertEquals(page, lastScript());
    }
}
