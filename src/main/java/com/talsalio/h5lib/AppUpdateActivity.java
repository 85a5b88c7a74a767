/*
 * Runs a self-update flow for an activity. startUpdate marks an update as running, asks for
 * external storage write permission, then checks for a newer version using the installed
 * versionName and the subclass's product id. If the check returns a usable download URL, the APK
 * is fetched into the subclass's download directory and handed to the installer. Subclasses supply
 * message display, the download directory and the product id. RxPermissions and the
 * CompositeDisposable are created in onCreate, so startUpdate must not run before it, and
 * onDestroy disposes the permission request and the update check.
 */
package com.talsalio.h5lib;

import android.Manifest;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.talsalio.h5lib.activity.BaseActivity;
import com.talsalio.h5lib.bean.AppVersion;
import com.talsalio.h5lib.bean.ErrorResponse;
import com.talsalio.h5lib.i.network.FileDownloader;
import com.talsalio.h5lib.net.error.ApiException;
import com.talsalio.h5lib.i.response.ProgressCallback;
import com.talsalio.h5lib.i.response.ResultCallback;
import com.talsalio.h5lib.util.PackageHelper;
import com.talsalio.h5lib.util.SizeUtils;
import com.talsalio.h5lib.util.UpdateChecker;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.Locale;

public abstract class AppUpdateActivity extends BaseActivity {

    private RxPermissions rxPermissions;
    private CompositeDisposable disposables;

    /**
     * Set by startUpdate and cleared by onUpdateFinished. Every failure or no-update path clears
     * it, while a download that succeeds and starts the installer leaves it true.
     */
    protected boolean updating = false;

    public abstract void showMessage(String message);

    /**
     * The file name is appended to this value with no separator added, so the returned path must
     * end with one.
     */
    public abstract String getDownloadDir();

    public abstract int getProductId();

    /**
     * Called on each ending path of the check or download; an override that skips the super call
     * leaves updating set.
     */
    public void onUpdateFinished() {
        updating = false;
    }

    public void startUpdate() {
        updating = true;
        requestUpdateCheck();
    }

    private void downloadApk(String url) {
        // The file name is the text after the last slash: ".../files/app-2.apk" gives "app-2.apk".
        // With no slash, lastIndexOf gives -1, so the whole URL is used.
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        FileDownloader.download(url, getDownloadDir() + fileName, new ProgressCallback<File>() {

            @Override
            public void onProgress(final long received, final long total) {
                // Each of the three callbacks posts its work with runOnUiThread, so showMessage
                // and showToast run on the main thread whichever thread the downloader reports
                // from.
                AppUpdateActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Integer percentage: 5,242,880 of 20,971,520 bytes gives 524,288,000 /
                        // 20,971,520 = 25.
                        long percent = received * 100 / total;
                        showMessage(String.format(Locale.getDefault(), "", percent, SizeUtils.formatSize(total)));
                    }
                });
            }

            @Override
            public void onSuccess(final File result) {
                AppUpdateActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showMessage("正在安装新版本...");
                        // updating is not reset here; the flow ends by handing the file to the
                        // installer.
                        PackageHelper.installApk(AppUpdateActivity.this, result);
                    }
                });
            }

            @Override
            public void onError(Throwable t) {
                AppUpdateActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("文件下载失败");
                        onUpdateFinished();
                    }
                });
            }
        });
    }


    /**
     * 申请存储卡读写权限更新apk文件
     */
    private void requestUpdateCheck() {
        // The permission result decides the whole flow: granted starts the version check, refused
        // ends the update at once.
        Disposable subscription = rxPermissions.request(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) {
                        if (aBoolean) {
                            PackageInfo packageInfo = PackageHelper.getPackageInfo(AppUpdateActivity.this);
                            Disposable subscription = UpdateChecker.checkUpdate(packageInfo.versionName, getProductId(),
                                    new ResultCallback<AppVersion>() {
                                        @Override
                                        public void onSuccess(AppVersion result) {
                                            // An error response takes priority over the result
                                            // code. Its sub-message, or an empty text when that is
                                            // missing, is shown and the update ends.
                                            ErrorResponse error = result.getErrorResponse();
                                            if (null != error) {
                                                String message = error.getSubMsg();
                                                if (TextUtils.isEmpty(message)) {
                                                    message = "";
                                                }
                                                showToast(message);

                                                onUpdateFinished();
                                            } else {
                                                // Only code 10000 with a non-empty download URL goes
                                                // on to the download, returning before
                                                // onUpdateFinished. With an empty URL it falls
                                                // through to the break shared by 10001 to 10004,
                                                // which end without a toast.
                                                switch (result.getCode()) {
                                                    case 10000:
                                                        if (!TextUtils.isEmpty(result.getDownLoadUrl())) {
                                                            downloadApk(result.getDownLoadUrl());
                                                            return;
                                                        }
                                                    case 10001:
                                                    case 10002:
                                                    case 10003:
                                                    case 10004:
                                                        break;
                                                    // 10005 and 10006 show the server's message, or an
                                                    // empty text; any other code shows a fixed toast.
                                                    case 10005:
                                                    case 10006:
                                                        String message = result.getMsg();
                                                        if (TextUtils.isEmpty(message)) {
                                                            message = "";
                                                        }
                                                        showToast(message);
                                                        break;
                                                    default:
                                                        showToast("");
                                                        break;
                                                }
                                                // Reached by every case that did not start a
                                                // download.
                                                onUpdateFinished();
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable t) {
                                            String message = t.getLocalizedMessage();
                                            if (t instanceof ApiException) {
                                                ApiException ex = (ApiException) t;
                                                // ApiException code 1005 ends the update without any
                                                // toast; other ApiExceptions supply their error
                                                // message instead of the localized one.
                                                if (ex.getCode() == 1005) {
                                                    onUpdateFinished();
                                                    return;
                                                }
                                                message = ex.getErrorMessage();
                                            }
                                            // The toast text falls back in turn: localized or
                                            // ApiException message, then getMessage, then empty.
                                            if (TextUtils.isEmpty(message)) {
                                                message = t.getMessage();
                                            }
                                            if (TextUtils.isEmpty(message)) {
                                                message = "";
                                            }
                                            showToast(message);
                                            onUpdateFinished();
                                        }
                                    });
                            // The inner subscription is tracked as well, so onDestroy also cancels
                            // a check still in flight.
                            disposables.add(subscription);
                        } else {
                            showToast("");
                            onUpdateFinished();
                        }
                    }
                });
        disposables.add(subscription);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both are created here because requestUpdateCheck needs them and onDestroy disposes the
        // set.
        rxPermissions = new RxPermissions(this);
        disposables = new CompositeDisposable();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.dispose();
    }
}
