/*
 * Robolectric tests that drive the Payment, OAuth, Push and Share modules through the bridge from
 * BridgeTestBase. Each test opens the web view, posts a module, a method and JSON arguments with a
 * callbackId, and checks the latest answer's callbackId, code and message. Answers that arrive
 * later are awaited by callbackId. WeChat is faked by installing a package signed with the SDK's
 * own certificate constant. AppInfo's cached meta-data is replaced by reflection to model a
 * missing app id.
 */
package com.talsalio.h5lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.talsalio.h5lib.util.AppInfo;
import com.talsalio.h5lib.util.FileUtils;
import com.talsalio.smart.agriculture.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/**
 * Payment, OAuth, Push and Share, called as the page calls them.
 */
public class AccountModulesTest extends BridgeTestBase {

    /**
     * Polls until the latest answer carries this callbackId, so an earlier answer that is still
     * held cannot satisfy the wait.
     */
    private void waitFor(String callbackId) throws InterruptedException {
        waitUntil(() -> received() != null && callbackId.equals(received().getString("callbackId")));
    }

    /** WeChat on the phone: installed and signed with the certificate that its SDK checks. */
    private void installWeChat(String... activities) throws Exception {
        // The certificate is read by reflection from the SDK's own constant, so the fake package
        // matches the signature the SDK checks, whatever that value is.
        Field certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        certificate.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) certificate.get(null))};
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        weChat.applicationInfo.metaData = new Bundle();
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.plugin.PayEntry");
        // Each name given becomes an exported activity of the fake package; the share test passes
        // two names and expects two share targets.
        weChat.activities = new ActivityInfo[activities.length];
        for (int i = 0; i < activities.length; i++) {
            weChat.activities[i] = new ActivityInfo();
            weChat.activities[i].packageName = "com.tencent.mm";
            weChat.activities[i].name = activities[i];
            weChat.activities[i].exported = true;
            weChat.activities[i].applicationInfo = weChat.applicationInfo;
        }
        shadowOf(activity.getPackageManager()).installPackage(weChat);
    }

    /**
     * Sets AppInfo's private metaData cache directly: a non-null Bundle stops getMetaValue from
     * reading the manifest, and null makes the next call read it again.
     */
    private static void setMetaData(Bundle metaData) throws Exception {
        Field field = AppInfo.class.getDeclaredField("metaData");
        field.setAccessible(true);
        field.set(null, metaData);
    }

    @Test
    public void aliPayRefusesAnEmptyOrderAndPassesOnTheUnpaidAnswer() throws Exception {
        openWebView();
        // An empty orderInfo is refused at once with code -1, so no wait is needed.
        post("Payment", "pay", "{\"channel\":\"AliPay\",\"orderInfo\":\"\",\"callbackId\":\"pay1\"}");
        assertEquals(-1, received().getIntValue("code"));
        post("Payment", "pay", "{\"channel\":\"AliPay\",\"orderInfo\":\"app_id=1&biz_content=x\",\"callbackId\":\"pay2\"}");
        // A non-empty order is answered later, so the test waits and expects status 6001 to be
        // passed on as the code together with the SDK's message.
        waitFor("pay2");
        assertEquals(6001, received().getIntValue("code"));
        assertEquals("用户中途取消支付操作", received().getString("message"));
        // An unknown channel such as UnionPay gets a not-supported message at once.
        post("Payment", "pay", "{\"channel\":\"UnionPay\",\"orderInfo\":\"x\",\"callbackId\":\"pay3\"}");
        assertEquals("不支持该支付方式", received().getString("message"));
    }

    @Test
    public void weChatPayNeedsAnAppIdAndWeChat() throws Exception {
        openWebView();
        // An empty Bundle means no WXPayAppId is found, which the test expects as code -7; the
        // finally block restores null so later lookups read the manifest again.
        setMetaData(new Bundle());
        try {
            post("Payment", "pay", "{\"channel\":\"WXPay\",\"orderInfo\":\"{}\",\"callbackId\":\"wx1\"}");
            assertEquals(-7, received().getIntValue("code"));
        } finally {
            setMetaData(null);
        }
        // Once the app id is found but WeChat is not installed, a valid order still fails with -1
        // and a failure message.
        post("Payment", "pay", "{\"channel\":\"WXPay\",\"orderInfo\":\"{\\\"prepayid\\\":\\\"p1\\\"}\",\"callbackId\":\"wx2\"}");
        assertEquals(-1, received().getIntValue("code"));
        assertEquals("支付失败", received().getString("message"));
    }

    @Test
    public void weChatsPayResultReachesThePageThroughWXPayEntryActivity() throws Exception {
        openWebView();
        // WeChat is installed first so that the pay request can launch it, and the next started
        // activity must belong to com.tencent.mm.
        installWeChat();
        // Single quotes let the order sit inside the outer JSON string without escaping, and its
        // appid is the same one the simulated reply carries.
        String order = "{'appid':'YOUR_WXPAY_APP_ID','partnerid':'1900000109','prepayid':'p9','package':'Sign=WXPay',"
                + "'noncestr':'5K8264ILTKCH16CQ','timestamp':'1700000000','sign':'C380BEC2BFD727A4B6845133519F3AD6'}";
        post("Payment", "pay", "{\"channel\":\"WXPay\",\"orderInfo\":\"" + order + "\",\"callbackId\":\"wx3\"}");
        assertEquals("com.tencent.mm", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());

        // WeChat answers: its result screen intent, made the way its SDK sends messages
        PayResp resp = new PayResp();
        // errCode 0 is the SDK's success value, which the page is expected to receive as code 200
        // with channel WXPay.
        resp.errCode = 0;
        resp.prepayId = "p9";
        MMessageActV2.Args args = new MMessageActV2.Args();
        // The target package and class aim the SDK's send at this app's WXPayEntryActivity.
        args.targetPkgName = activity.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp?appid=YOUR_WXPAY_APP_ID";
        args.bundle = new Bundle();
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        resp.toBundle(args.bundle);
        // Under Robolectric the send only records the started intent, so the intent is read back
        // and launched by hand through buildActivity.
        MMessageActV2.send(activity, args);
        Intent result = shadowOf(activity).getNextStartedActivity();
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, result).setup().get();
        // The entry screen must finish itself after it forwards the response, and the answer must
        // go to callback wx3.
        assertTrue(entry.isFinishing());
        assertEquals("wx3", received().getString("callbackId"));
        assertEquals(200, received().getIntValue("code"));
        assertEquals("WXPay", received().getJSONObject("data").getString("channel"));
    }

    @Test
    public void oauthAnswersTheSignInRefusalOrAnUnsupportedChannel() throws Exception {
        openWebView();
        // An empty channel still starts a sign-in whose answer arrives later, and the test expects
        // code 4000 from it.
        post("OAuth", "authorize", "{\"channel\":\"\",\"authInfo\":\"apiname=auth\",\"callbackId\":\"auth1\"}");
        waitFor("auth1");
        assertEquals(4000, received().getIntValue("code"));
        post("OAuth", "authorize", "{\"channel\":\"QQ\",\"callbackId\":\"auth2\"}");
        assertEquals("不支持该登录方式", received().getString("message"));
    }

    @Test
    public void pushBindsAndUnbindsAndPassesOnAFailure() {
        openWebView();
        // Binding and unbinding both answer 200 without waiting, each under its own callbackId.
        post("Push", "bindAccount", "{\"account\":\"farmer-7\",\"callbackId\":\"b1\"}");
        assertEquals(200, received().getIntValue("code"));
        post("Push", "unbindAccount", "{\"callbackId\":\"b2\"}");
        assertEquals("b2", received().getString("callbackId"));
        assertEquals(200, received().getIntValue("code"));
        // An empty account is refused with -1 and an empty-account message.
        post("Push", "bindAccount", "{\"account\":\"\",\"callbackId\":\"b3\"}");
        assertEquals(-1, received().getIntValue("code"));
        assertEquals("账号为空", received().getString("message"));
    }

    /**
     * Opens the share sheet; images is raw JSON text such as [] that is spliced into the request.
     */
    private RecyclerView shareSheet(String callbackId, String images) throws Exception {
        post("Share", "share", "{\"callbackId\":\"" + callbackId + "\",\"msg\":{\"title\":\"丰收\",\"content\":\"今年小麦丰收\",\"href\":\"https://example.org\",\"images\":" + images + "}}");
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("GridPopupDialog");
        RecyclerView grid = dialog.getView().findViewById(ViewIds.pop_dialog_content_grid);
        // A RecyclerView creates child views only during layout, so it is measured and laid out by
        // hand before getChildAt can return a child.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        return grid;
    }

    @Test
    public void shareListsInstalledTargetsAndAnswersOnChoiceOrDismiss() throws Exception {
        openWebView();
        installWeChat("com.tencent.mm.ui.tools.ShareToTimeLineUI", "com.tencent.mm.ui.tools.ShareImgUI");
        RecyclerView grid = shareSheet("sh1", "[]");
        assertEquals(2, grid.getAdapter().getItemCount());
        grid.getChildAt(0).performClick();
        idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The share is wrapped in a chooser, and the inner intent's text is the content, two
        // spaces and the href, with no title.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("今年小麦丰收  https://example.org", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("sh1", received().getString("callbackId"));
        assertEquals(200, received().getIntValue("code"));

        shareSheet("sh2", "[]");
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("GridPopupDialog");
        // Dismissing the sheet through cancel also answers 200 for its callback.
        dialog.getView().findViewById(ViewIds.cancel).performClick();
        idle();
        assertEquals("sh2", received().getString("callbackId"));
        assertEquals(200, received().getIntValue("code"));

        // to a chat: one photo is the one stream that ACTION_SEND carries
        File photo = new File(Environment.getExternalStorageDirectory(), "wheat.jpg");
        Files.write(photo.toPath(), new byte[]{1});
        grid = shareSheet("sh3", "[\"" + photo.getAbsolutePath() + "\"]");
        // The second target is ShareImgUI; the single photo must arrive as the stream URI built by
        // getFileUri, and the intent must not carry Ksnsupload_empty_img.
        grid.getChildAt(1).performClick();
        idle();
        share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", share.getComponent().getClassName());
        assertEquals(FileUtils.getFileUri(activity, photo), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertFalse(share.hasExtra("Ksnsupload_empty_img"));
    }

    @Test
    public void theShareSheetClosesWhenTheSystemRecreatesTheScreen() throws Exception {
        openWebView();
        installWeChat("com.tencent.mm.ui.tools.ShareImgUI");
        shareSheet("sh4", "[]");
        // After the activity is recreated, the new fragment manager must hold no restored share
        // dialog.
        controller.recreate();
        idle();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("GridPopupDialog"));
    }
}
