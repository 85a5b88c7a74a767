package com.talsalio.h5lib.service.album;

import android.os.Environment;

import com.talsalio.h5lib.util.FileUtils;
import com.talsalio.h5lib.web.BridgeUtils;

import e.a.h_2;
import e.a.l.b_2;

import g.d0;

import java.io.File;

class SaveCallback implements h_2<d0> {
    final String fileName;
    final PermissionCallback outer;

    SaveCallback(PermissionCallback outer, String fileName) {
        this.outer = outer;
        this.fileName = fileName;
    }

    @Override
    public void a(b_2 disposable) {

    }

    @Override
    public void b(d0 responseBody) {
        if (responseBody == null) {
            BridgeUtils.sendError(outer.host, outer.callbackId, -1, "图片路径无效", false);
            return;
        }
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File file = new File(path, fileName);
        int status = FileUtils.writeStreamToFile(responseBody.a(), file.getAbsolutePath());
        if (status == 1) {
            BridgeUtils.sendSuccess(outer.host, outer.callbackId, null, false);
        } else {
            BridgeUtils.sendError(outer.host, outer.callbackId, -1, "图片保存失败", false);
        }
    }

    @Override
    public void b() {

    }

    @Override
    public void a(Throwable throwable) {
        BridgeUtils.sendError(outer.host, outer.callbackId, -1, "图片下载失败", false);
    }
}
