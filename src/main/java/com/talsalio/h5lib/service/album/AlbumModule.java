/*
 * Lets the web page pick a file from the device or save an image to the gallery. invoke always
 * posts the call to MainThreadDispatcher and returns null. handleCall asks for the needed storage
 * permission and acts only once the permission result arrives. "pick" registers an activity-result
 * listener for request code 101 and opens a system chooser, while "save" hands the work to
 * PermissionCallback. Any other command subscribes to nothing and sends no callback.
 */
package com.talsalio.h5lib.service.album;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.talsalio.h5lib.bridge.base.ActivityResultListener;
import com.talsalio.h5lib.bridge.base.ErrCode;
import com.talsalio.h5lib.event.EventBus;
import com.talsalio.h5lib.service.Module;
import com.talsalio.h5lib.web.BridgeHandler;
import com.talsalio.h5lib.web.BridgeHost;
import com.talsalio.h5lib.web.BridgeUtils;
import com.talsalio.h5lib.web.MainThreadDispatcher;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

public class AlbumModule extends BridgeHandler implements Module {


    @Override
    public String invoke(final BridgeHost host, final String command, final String message) {
        MainThreadDispatcher.post(this, new Object[]{host, command, message});
        return null;
    }

    @Override
    public void handleCall(final BridgeHost host, final String command, final JSONObject params) {
        final String callbackId = params.getString("callbackId");
        // Both stay null for unknown commands, and the null check at the end then turns the call
        // into a no-op.
        Observable<Boolean> observable = null;
        Consumer<Boolean> consumer = null;

        RxPermissions permissionRequester = new RxPermissions(host.getActivity());
        if ("pick".equals(command)) {
            observable = permissionRequester.request(new String[]{"android.permission.READ_EXTERNAL_STORAGE"});
            consumer = new Consumer<Boolean>() {
                @Override
                public void accept(Boolean ok) {
                    if (ok) {
                        ActivityResultListener listener = new ActivityResultListener(host, callbackId, 101);
                        // The listener is registered before the chooser starts, and its code 101
                        // matches the request code passed to startActivityForResult.
                        EventBus.register("activityResult", listener);

                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        JSONObject option = params.getJSONObject("option");
                        String type = null;
                        if (option != null) {
                            type = option.getString("filter");
                        }
                        if (!"image".equalsIgnoreCase(type) && !"video".equalsIgnoreCase(type)) {
                            type = "*/*";
                            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
                        } else {
                            type += "/*";
                        }
                        intent.setType(type);
                        host.getActivity().startActivityForResult(Intent.createChooser(intent, "文件选择"), 101);
                    } else {
                        BridgeUtils.sendError(host, callbackId, ErrCode.NO_PERMISSION, "获取权限失败", false);
                    }
                }
            };
        } else if ("save".equals(command)) {
            observable = permissionRequester.request(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
            consumer = new PermissionCallback(this, params, host, callbackId);
        }
        if (observable != null) {
            host.addDisposable(observable.subscribe(consumer));
        }
    }
}
