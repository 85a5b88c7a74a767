/*
 * Shows a share sheet for the page's share call. invoke reads title, content, href and images from
 * params.msg and appends href to content. It turns each image into a Uri, downloading remote ones
 * into the media store and resolving local paths through FileUtils. It then asks four builders for
 * an intent item per installed target app. A builder returns null when its app is missing or
 * nothing resolves, so the grid lists only usable targets. Picking one opens a chooser.
 */
package com.talsalio.h5lib.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talsalio.h5lib.AppColors;
import com.talsalio.h5lib.bean.DialogGridIntentItem;
import com.talsalio.h5lib.bottomsheet.GridPopupDialog;
import com.talsalio.h5lib.service.Module;
import com.talsalio.h5lib.util.FileUtils;
import com.talsalio.h5lib.util.UrlUtils;
import com.talsalio.h5lib.web.BridgeHost;
import com.talsalio.h5lib.web.BridgeUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class SharePlugin implements Module{


    /**
     * Targets the timeline share screen by explicit component, using ACTION_SEND with an image
     * type; the image list goes as EXTRA_STREAM, or a flag marks that there is none.
     */
    private DialogGridIntentItem createWeChatMomentItem(Context context, String content, String title, ArrayList<Uri> imgs){
        if(AppChecker.isInstalled(context, "com.tencent.mm")){

            Intent share_intent = new Intent();

            if (!TextUtils.isEmpty(content)) {
                share_intent.putExtra(Intent.EXTRA_TEXT, content);
                // Content is put both as EXTRA_TEXT and under the Kdescription key; the other
                // builders do the same.
                share_intent.putExtra("Kdescription", content);
            }

            if (!TextUtils.isEmpty(title)) {
                share_intent.putExtra(Intent.EXTRA_SUBJECT, title);
            }

            share_intent.setAction(Intent.ACTION_SEND);

            share_intent.setType("image/*");
            ComponentName comp = new ComponentName("com.tencent.mm",
                    "com.tencent.mm.ui.tools.ShareToTimeLineUI");


            share_intent.setComponent(comp);

            if (imgs!=null&&!imgs.isEmpty()){
                share_intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imgs);
            }else {
                share_intent.putExtra("Ksnsupload_empty_img", true);
            }

            // Resolving the explicit intent confirms that the component exists; the first match
            // yields the item, with the fixed label shown and the resolved icon.
            PackageManager manager = context.getPackageManager();
            List<ResolveInfo> infos = manager.queryIntentActivities(share_intent, 0);
            for (ResolveInfo info : infos) {
                String label = info.loadLabel(manager).toString();
                Drawable drawable = info.loadIcon(manager);

                DialogGridIntentItem item = new DialogGridIntentItem(share_intent, "朋友圈", drawable);
                return item;

            }
        }

        // Also reached when the app is installed but no activity resolves the component.
        return null;
    }
    /**
     * Same shape as the timeline item, but aimed at the chat share screen, which takes a single
     * stream; it is labelled with the resolved activity's label.
     */
    public DialogGridIntentItem createWeChatItem(Context context, String content, String title, ArrayList<Uri> imgs){
        if(AppChecker.isInstalled(context, "com.tencent.mm")){

            Intent share_intent = new Intent();
            ComponentName comp = new ComponentName("com.tencent.mm",
                    "com.tencent.mm.ui.tools.ShareImgUI");
            share_intent.setComponent(comp);


            share_intent.setAction(Intent.ACTION_SEND);

            share_intent.setType("image/*");

            if(!TextUtils.isEmpty(content)) {
                share_intent.putExtra(Intent.EXTRA_TEXT, content);
                share_intent.putExtra("Kdescription", content);
            }
            if (!TextUtils.isEmpty(title)) {

                share_intent.putExtra(Intent.EXTRA_SUBJECT, title);
            }

            // ACTION_SEND carries one stream: the first image, or the flag that there is none.
            if (imgs != null && !imgs.isEmpty()) {
                share_intent.putExtra(Intent.EXTRA_STREAM, imgs.get(0));
            } else {
                share_intent.putExtra("Ksnsupload_empty_img", true);
            }

            PackageManager manager = context.getPackageManager();
            // Returns on the first resolved activity; an empty list falls through to null.
            List<ResolveInfo> infos = manager.queryIntentActivities(share_intent, 0);
            for (ResolveInfo info : infos) {
                String label = info.loadLabel(manager).toString();
                Drawable drawable = info.loadIcon(manager);
                DialogGridIntentItem item = new DialogGridIntentItem(share_intent, label, drawable);
                return item;
            }
        }

        return null;
    }
    /**
     * Uses ACTION_SEND_MULTIPLE with an image type when images exist, otherwise plain-text
     * ACTION_SEND, then binds the intent to whichever resolved activity belongs to com.sina.weibo.
     */
    public DialogGridIntentItem createWeiboItem(Context context, boolean sendImg,String content, String title, ArrayList<Uri> imgs){
        if(AppChecker.isInstalled(context,"com.sina.weibo")) {
            Intent share_intent = new Intent();
            if (!TextUtils.isEmpty(content)) {
                share_intent.putExtra(Intent.EXTRA_TEXT, content);
                share_intent.putExtra("Kdescription", content);
            }
            if (!TextUtils.isEmpty(title)) {
                share_intent.putExtra(Intent.EXTRA_SUBJECT, title);
            }
            if (imgs != null && imgs.size() > 0) {
                share_intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                share_intent.setType("image/*");
                share_intent.putExtra(Intent.EXTRA_STREAM, imgs);

            } else {
                share_intent.setAction(Intent.ACTION_SEND);
                share_intent.setType("text/plain");
            }
            PackageManager pManager = context.getPackageManager();
            // MATCH_DEFAULT_ONLY keeps only activities that accept the default category, which
            // startActivity needs for implicit intents.
            List<ResolveInfo> pinfo = pManager.queryIntentActivities(share_intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo ri : pinfo) {
                if ("com.sina.weibo".equals(ri.activityInfo.applicationInfo.packageName)) {
                    share_intent.setClassName("com.sina.weibo", ri.activityInfo.name);
                    String label = ri.loadLabel(pManager).toString();
                    Drawable drawable = ri.loadIcon(pManager);
                    DialogGridIntentItem item = new DialogGridIntentItem(share_intent, label, drawable);
                    return item;

                }
            }

            }
        return null;
    }

    /**
     * Builds an explicit intent to the JumpActivity component and picks single or multiple send by
     * image count, as createWeiboItem does; it uses the first resolved activity's label and icon.
     */
    public DialogGridIntentItem createQQItem(Context context, String content, String title, ArrayList<Uri> imgs){
        if(AppChecker.isInstalled(context,"com.tencent.mobileqq")){
            // The action given here is replaced below once the image count is known.
            Intent share_intent1 = new Intent(Intent.ACTION_SEND);
            ComponentName comp1 = new ComponentName("com.tencent.mobileqq",
                    "com.tencent.mobileqq.activity.JumpActivity");
            share_intent1.setComponent(comp1);
            if (!TextUtils.isEmpty(content)) {
                share_intent1.putExtra(Intent.EXTRA_TEXT, content);
                share_intent1.putExtra("Kdescription", content);
            }
            if (!TextUtils.isEmpty(title)) {
                share_intent1.putExtra(Intent.EXTRA_SUBJECT, title);
            }

            if (imgs!=null&&imgs.size()>0){
                share_intent1.setAction(Intent.ACTION_SEND_MULTIPLE);
                share_intent1.setType("image/*");
                share_intent1.putExtra(Intent.EXTRA_STREAM, imgs);
            }else {
                share_intent1.setAction(Intent.ACTION_SEND);
                share_intent1.setType("text/plain");
            }
            PackageManager pManager = context.getPackageManager();
            List<ResolveInfo> pinfo=pManager.queryIntentActivities(share_intent1, 0);
            if(pinfo != null && pinfo.size() > 0){
                ResolveInfo ri=pinfo.get(0);
                String label = ri.loadLabel(pManager).toString();
                Drawable drawable = ri.loadIcon(pManager);
                DialogGridIntentItem item = new DialogGridIntentItem(share_intent1, label, drawable);
                return item;
            }
        }


        return null;
    }

    /**
     * Fetches the image over HTTP with a six-second connect timeout and no read timeout, decodes
     * it and inserts it into the media store, returning the stored image's Uri. Any exception is
     * logged and leaves the result null, and an opened stream is closed in every case.
     */
    public Uri downloadImage(Activity activity, String path) {
        InputStream in = null;
        Uri uri=null;
        try {
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(6000);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            in = conn.getInputStream();

            try {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                uri = Uri.parse(MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, null, null));


            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return uri;
    }


    @Override
    public String invoke(final BridgeHost webView, String key, String params) {
        // msg must be present: a missing msg object makes the getString calls below throw.
        JSONObject o = JSON.parseObject(params);
        final String callbackId=o.getString("callbackId");
        JSONObject msg=o.getJSONObject("msg");
        String title = msg.getString("title");
        String content = msg.getString("content");
        String href = msg.getString("href");
        JSONArray images = msg.getJSONArray("images");
        // href follows the content after two spaces, or becomes the content when the content is
        // empty; e.g. content "Hi" and href "u" give "Hi  u".
        if (!TextUtils.isEmpty(href)) {
            content = TextUtils.isEmpty(content) ? href : content + "  " + href;
        }
        ArrayList<Uri> imgs=new ArrayList<Uri>();
        if(images!=null&&images.size()>0) {
            for (int i = 0; i < images.size(); i++) {
                // Each image is tried on its own, so a bad entry is logged and skipped while the
                // rest still load; entries whose Uri comes back null are also dropped.
                try {
                    String src = images.getString(i);
                    Uri u = null;
                    // Remote URLs are downloaded synchronously here; any other string is treated
                    // as a local file path.
                    if (UrlUtils.isRemoteUrl(src)) {
                        u = downloadImage(webView.getActivity(), src);
                    } else {
                        u = FileUtils.getFileUri(webView.getActivity(), new File(src));
                    }
                    if (u!=null) {
                        imgs.add(u);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }


        // Builders run in a fixed order, moment, chat, QQ and then Weibo, which sets the grid
        // order; each gets the same content, title and image list.
        List<GridPopupDialog.GridItem> items=new ArrayList<GridPopupDialog.GridItem>();

        DialogGridIntentItem item = createWeChatMomentItem(webView.getContext(),content, title, imgs);
        if (item!=null) {
            items.add(item);
        }
        item = createWeChatItem(webView.getContext(),content, title, imgs);
        if (item!=null) {
            items.add(item);
        }
        item = createQQItem(webView.getContext(),content, title, imgs);
        if (item!=null) {
            items.add(item);
        }
        item = createWeiboItem(webView.getContext(),false,content, title, imgs);
        if (item!=null) {
            items.add(item);
        }


        GridPopupDialog.GridPopupDialogBuilder dialog=new GridPopupDialog.GridPopupDialogBuilder();
        dialog.setTitle("分享到");
        dialog.setStyle(AppColors.text_gray);
        dialog.setItems(items);
        dialog.setDismissOnSelect(true);
        // Success is sent both when the user picks a target and when the sheet is dismissed, so
        // the page cannot tell a share from a cancel.
        dialog.setListener(new GridPopupDialog.GridSelectListener() {
            @Override
            public void onDismiss() {
                BridgeUtils.sendSuccess(webView, callbackId, null, false);
            }

            @Override
            public void onItemSelected(GridPopupDialog.GridItem item) {
                DialogGridIntentItem t=(DialogGridIntentItem)item;
                Intent intent = t.getIntent();
                // The stored intent is wrapped in a system chooser, so the user still confirms the
                // target; success is reported once the chooser starts, not when the share
                // completes.
                webView.getActivity().startActivity(Intent.createChooser(intent, "分享到"));
                BridgeUtils.sendSuccess(webView, callbackId, null, false);
            }
        });
        // Shown through the activity's support fragment manager and tagged with the dialog's
        // simple class name.
        dialog.show(webView.getActivity().getSupportFragmentManager(), GridPopupDialog.class.getSimpleName());
        return null;
    }
}
