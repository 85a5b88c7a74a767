/*
 * Keeps one shared recording session. start stores the FileInfo and callbackId on the static
 * instance, asks for the recording permission, and on grant replaces any running Recorder with a
 * new one. stop halts the recorder and drops the instance. sendPath reports the file path to the
 * page on the stored callbackId. Permission refusal and a failing Recorder.start are reported on
 * the same callback.
 */
package com.talsalio.h5lib.file;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talsalio.h5lib.bridge.base.ErrCode;
import com.talsalio.h5lib.util.CameraPermissions;
import com.talsalio.h5lib.web.BridgeUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

public class FileBridge extends PlayerBase {
    private FileInfo fileInfo;
    /**
     * At most one FileBridge lives here, and each start overwrites its fileInfo and callbackId, so
     * a second start redirects later replies to the newer callback.
     */
    private static FileBridge instance;
    private Recorder task;
    private String callbackId;

    private FileBridge(){}

    //开始录制文件
    static FileBridge start(FileInfo fileInfo, String callbackId) {
        if (instance == null) instance = new FileBridge();
        // stop() below clears instance when the recorder fails to start; the caller still gets this one.
        FileBridge bridge = instance;
        instance.fileInfo = fileInfo;
        instance.callbackId = callbackId;
        FragmentActivity activity = instance.fileInfo.webView.getActivity();
        RxPermissions rxPermissions = new RxPermissions(activity);
        Observable<Boolean> requestPermission = rxPermissions.request(CameraPermissions.RECORDING);
        Consumer<Boolean> listener = new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {
                if (aBoolean) {
                    // The old recorder is halted before a new one takes its place.
                    if (instance.task != null) instance.task.stop();
                    instance.task = new Recorder(instance.fileInfo);
                    try {
                        instance.task.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                        instance.reportError(ErrCode.EXCEPTION, e.getMessage());
                        // After an error is reported, the failed recorder is stopped and the
                        // shared instance is cleared.
                        instance.stop();
                    }
                } else {
                    instance.reportError(ErrCode.NO_PERMISSION, "No Permission");
                }
            }
        };
        instance.fileInfo.webView.addDisposable(requestPermission.subscribe(listener));
        return bridge;
    }

    private void reportError(int code, String message) {
        if (instance != null && instance.fileInfo != null && instance.fileInfo.webView != null)
            BridgeUtils.sendError(instance.fileInfo.webView, callbackId, code, message, false);
    }
    //停止录制
    public void stop() {
        // Does nothing when no recorder was created, leaving the instance set; only stopping a
        // real recorder clears it, so the next start builds a fresh FileBridge.
        if (instance != null && instance.task != null) {
            instance.task.stop();
            instance = null;
        }
    }
    
    void sendPath(){
        // Skips the reply once stop has cleared the shared instance.
        if (instance != null && instance.fileInfo != null && instance.fileInfo.webView != null) {
            JSONObject result = JSON.parseObject("{}");
            result.put("path", fileInfo.path);
            BridgeUtils.sendSuccess(instance.fileInfo.webView, callbackId, result, false);
        }
    }
    
    @Override
    public boolean onExecute(String action, JSONObject params) {
        // No actions are handled through onExecute.
        return false;
    }
}
