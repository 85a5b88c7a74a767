/*
 * Receives the downloaded image body on an io thread, writes it to DCIM under the given fileName
 * and reports the outcome through PermissionCallback's host and callbackId. onNext and onError
 * each send one result, while onSubscribe and onComplete do nothing.
 */
package com.talsalio.h5lib.service.album;

import android.os.Environment;

import com.talsalio.h5lib.bridge.base.ErrCode;
import com.talsalio.h5lib.util.FileUtils;
import com.talsalio.h5lib.web.BridgeUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import okhttp3.ResponseBody;

import java.io.File;

class SaveCallback implements Observer<ResponseBody> {
    final String fileName;
    final PermissionCallback outer;

    SaveCallback(PermissionCallback outer, String fileName) {
        this.outer = outer;
        this.fileName = fileName;
    }

    @Override
    public void onSubscribe(Disposable disposable) {

    }

    @Override
    public void onNext(ResponseBody responseBody) {
        // A null body is reported like an invalid path, and nothing is written.
        if (responseBody == null) {
            BridgeUtils.sendError(outer.host, outer.callbackId, ErrCode.ERROR, "图片路径无效", false);
            return;
        }
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File file = new File(path, fileName);
        // As with the local copy, only a status of 1 counts as success.
        int status = FileUtils.writeStreamToFile(responseBody.byteStream(), file.getAbsolutePath());
        if (status == 1) {
            BridgeUtils.sendSuccess(outer.host, outer.callbackId, null, false);
        } else {
            BridgeUtils.sendError(outer.host, outer.callbackId, ErrCode.ERROR, "图片保存失败", false);
        }
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onError(Throwable throwable) {
        // Any error from the download stream ends here with a single error callback.
        BridgeUtils.sendError(outer.host, outer.callbackId, ErrCode.ERROR, "图片下载失败", false);
    }
}
