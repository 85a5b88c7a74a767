/*
 * Resolves the target file path from the "filename" param, creating the parent directories and an
 * empty file when needed, and keeps the host for later replies.
 */
package com.talsalio.h5lib.file;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.talsalio.h5lib.util.AppInfo;
import com.talsalio.h5lib.web.BridgeHost;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class FileInfo {
  
    public String path;
  
    public BridgeHost webView;

    public FileInfo(BridgeHost webView, JSONObject params) {
        this.webView = webView;
        
        String filePath = params.getString("filename");
        // A missing or empty name becomes a random UUID name under AppInfo.filesDir, and a name
        // ending in "/" is treated as a directory, for example "rec/" becomes "rec/<uuid>".
        if (TextUtils.isEmpty(filePath)) {
            filePath =  AppInfo.filesDir + randomFileName();
        } else if (filePath.endsWith("/")) {
            filePath = filePath + randomFileName();
        } else if (!filePath.endsWith("")) {
            filePath += "";
        }
        if (!filePath.contains("/")) {
            // A bare file name is kept in the app's files, as the default name is.
            filePath = AppInfo.filesDir + filePath;
        }
        File file = new File(filePath);
        // An existing file is left untouched; otherwise a failed mkdirs skips createNewFile. path
        // is set in every case, so this object cannot tell callers whether the file exists.
        if (!file.exists()) {
            File pf = file.getParentFile();
            if (pf.exists()) {
            } else if (pf.mkdirs()) {

            } else {
                pf = null;
            }
            if (pf != null) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        path = filePath;
    }
    
    private String randomFileName() {
        return UUID.randomUUID().toString() + "";
    }
}
