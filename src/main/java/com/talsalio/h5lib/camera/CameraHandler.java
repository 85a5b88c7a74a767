/*
 * Serves the captureImage and recordVideo bridge calls by launching a camera activity that writes
 * to a new file in the public DCIM folder. invoke passes webView, name and raw params to
 * MainThreadDispatcher and returns null at once, while handleCall does the work with the params as
 * a JSONObject. handleCall checks for a camera and requests runtime permissions through
 * RxPermissions. On grant, it registers an activityResult listener and then starts
 * CameraCallActivity for result, with request code 102 for images or 103 for video. The captured
 * result reaches the page through that listener, while a refusal or a missing camera is reported
 * as an error on the callbackId.
 */
package com.talsalio.h5lib.camera;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.talsalio.h5lib.CameraCallActivity;
import com.talsalio.h5lib.bridge.base.ActivityResultListener;
import com.talsalio.h5lib.bridge.base.ErrCode;
import com.talsalio.h5lib.event.EventBus;
import com.talsalio.h5lib.service.Module;
import com.talsalio.h5lib.util.CameraPermissions;
import com.talsalio.h5lib.util.FileUtils;
import com.talsalio.h5lib.web.BridgeHandler;
import com.talsalio.h5lib.web.BridgeHost;
import com.talsalio.h5lib.web.BridgeUtils;
import com.talsalio.h5lib.web.MainThreadDispatcher;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.io.File;

public class CameraHandler extends BridgeHandler implements Module {
    @Override
    public String invoke(final BridgeHost webView, final String name, final String params) {
        // The reply is never this return value; it is sent later on the request's callbackId.
        MainThreadDispatcher.post(this, new Object[]{webView, name, params});
        return null;
    }

    @Override
    public void handleCall(final BridgeHost webView, final String name, final JSONObject params) {
        String callbackId = params.getString("callbackId");
        PackageManager manager = webView.getActivity().getPackageManager();
        // FEATURE_CAMERA_ANY accepts any front, back or external camera, and the check runs before
        // permissions are asked, so a device without one gets an immediate error.
        if (!manager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            BridgeUtils.sendError(webView, callbackId, ErrCode.ERROR, "设备没有摄像头", false);
            return;
        }

        // 权限判断
        RxPermissions rxPermissions = new RxPermissions(webView.getActivity());
        // Stays null for unknown call names, which return before the subscribe at the end.
        Observable<Boolean> requestPermission = null;
        Consumer<Boolean> listener;
        if ("captureImage".equals(name)) {
            requestPermission = rxPermissions.request(CameraPermissions.IMAGE_CAPTURE);
            listener = new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) {
                    if (aBoolean) {
                        FragmentActivity activity = webView.getActivity();

                        File outFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                        // System.nanoTime gives a fresh name on each call, for example
                        // 123456789.jpg inside DCIM.
                        outFile = new File(outFile, System.nanoTime() + ".jpg");
                        // The listener is registered before the activity starts, and its request
                        // code 102 must equal the one passed to startActivityForResult so the
                        // result event is matched.
                        EventBus.register("activityResult", new ActivityResultListener(webView, callbackId, 102));

                        //传输到camera
                        Uri fileUri = FileUtils.getFileUri(activity, outFile);

                        Intent intent = new Intent(activity, CameraCallActivity.class);
                        // The real camera action travels as the "action" extra to
                        // CameraCallActivity, not as the Intent's own action.
                        intent.putExtra("action", MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                        activity.startActivityForResult(intent, 102);
                        
                    } else {
                        BridgeUtils.sendError(webView, callbackId, ErrCode.NO_PERMISSION, "", false);
                    }
                }
            };
        } else if ("recordVideo".equals(name)) {

            requestPermission = rxPermissions.request(CameraPermissions.VIDEO_CAPTURE);
            listener = new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) {
                    if (aBoolean) {
                        FragmentActivity activity = webView.getActivity();

                        File outFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                        outFile = new File(outFile, System.nanoTime() + "" + "");
                        // Request code 103 here must match the startActivityForResult call below.
                        EventBus.register("activityResult", new ActivityResultListener(webView, callbackId, 103));

                        //传输到camera
                        Uri fileUri = FileUtils.getFileUri(webView.getContext(), outFile);

                        Intent intent = new Intent(activity, CameraCallActivity.class);
                        intent.putExtra("action", MediaStore.ACTION_VIDEO_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                        // In MediaStore, EXTRA_VIDEO_QUALITY 1 asks for high quality, whereas 0
                        // asks for low.
                        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                        activity.startActivityForResult(intent, 103);
                    } else {
                        BridgeUtils.sendError(webView, callbackId, ErrCode.NO_PERMISSION, "", false);
                    }
                }
            };
        } else {
            return;
        }
        // Subscribing is what triggers the permission prompt; the disposable is handed to the host
        // through addDisposable.
        webView.addDisposable(requestPermission.subscribe(listener));
    }
}
