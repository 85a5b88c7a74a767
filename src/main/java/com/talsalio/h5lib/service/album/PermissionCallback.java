/*
 * Runs after the write-storage permission result for an album save and copies the image named by
 * imgPath into the public DCIM folder. A remote URL is downloaded through DownloadService on the
 * io scheduler and written by SaveCallback. A local path is copied only when it resolves inside
 * external storage. Each branch reports success or an error to the stored callbackId, and a denied
 * permission sends a permission error.
 */
package com.talsalio.h5lib.service.album;

import android.os.Environment;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.talsalio.h5lib.bridge.base.ErrCode;
import com.talsalio.h5lib.i.network.RetrofitClient;
import com.talsalio.h5lib.i.api.DownloadService;
import com.talsalio.h5lib.util.FileUtils;
import com.talsalio.h5lib.util.UrlUtils;
import com.talsalio.h5lib.web.BridgeHost;
import com.talsalio.h5lib.web.BridgeUtils;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;

class PermissionCallback implements Consumer<Boolean> {
    /**
     * Package-visible so SaveCallback can report to the same host and callbackId.
     */
    final JSONObject params;
    final BridgeHost host;
    final String callbackId;

    PermissionCallback(AlbumModule module, JSONObject params, BridgeHost host, String callbackId) {
        this.params = params;
        this.host = host;
        this.callbackId = callbackId;
    }

    @Override
    public void accept(Boolean ok) {
        if (ok) {
            String path = params.getString("imgPath");
            if (TextUtils.isEmpty(path)) {
                BridgeUtils.sendError(host, callbackId, ErrCode.ERROR, "图片路径无效", false);
                return;
            }
            // Takes the text after the last slash, so "a/b/c.jpg" gives "c.jpg". With no slash,
            // lastIndexOf returns -1 and the whole path is kept.
            String fileName = path.substring(path.lastIndexOf("/") + 1);
            if (UrlUtils.isRemoteUrl(path)) {
                DownloadService service = RetrofitClient.getInstance().create(DownloadService.class);
                service.downloadFile(path)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe(new SaveCallback(this, fileName));
            } else if (!isInExternalStorage(path)) {
                // Only shared storage is saved; the app's own private files stay private.
                BridgeUtils.sendError(host, callbackId, ErrCode.ERROR, "图片路径无效", false);
            } else {
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                int status = FileUtils.copyFile(path, new File(dir, fileName).getAbsolutePath());
                // Only a status of 1 from copyFile counts as success; any other value reports an
                // unknown error.
                if (status == 1) {
                    BridgeUtils.sendSuccess(host, callbackId, null, false);
                } else {
                    BridgeUtils.sendError(host, callbackId, ErrCode.ERROR_UNKNOWN, "未知错误", false);
                }
            }
        } else {
            BridgeUtils.sendError(host, callbackId, ErrCode.NO_PERMISSION, "获取权限失败", false);
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links, so "root/../x" is rejected.
     * The trailing separator stops a sibling folder whose name merely starts with the root's name
     * from matching, and it also excludes the root itself. An IOException counts as outside.
     */
    private static boolean isInExternalStorage(String path) {
        try {
            String root = Environment.getExternalStorageDirectory().getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(root);
        } catch (IOException e) {
            return false;
        }
    }
}
