/*
 * Downloads a URL to a file path and reports progress: download sends a streaming GET through the
 * shared RetrofitClient, and on the IO scheduler writeToFile copies the body into the target file
 * in 2048-byte chunks. It calls onProgress after each chunk, then onSuccess or onError at the end.
 * RetrofitClient.init must run before download.
 */
package com.talsalio.h5lib.i.network;

import com.talsalio.h5lib.i.api.DownloadService;
import com.talsalio.h5lib.i.response.ProgressCallback;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class FileDownloader {

    /**
     * Created on the first download and reused by every later call.
     */
    private static FileDownloader instance;
    private FileDownloader() {}

    /**
     * Runs on an IO thread, so every callback it makes arrives there; the finally block closes the
     * file and the stream on every exit.
     */
    private void writeToFile(ResponseBody body, String filePath, final ProgressCallback<File> callback) {
        InputStream is = null;
        RandomAccessFile file = null;

        try {
            long totalLength = body.contentLength();
            is = body.byteStream();
            File target = new File(filePath);
            File parentDirectory = target.getParentFile();
            // Missing parent folders are created; if that fails, the download ends with onError
            // and nothing is written.
            if (!parentDirectory.exists() && !parentDirectory.mkdirs()) {
                callback.onError(new Exception("文件路径创建失败"));
                return;
            }

            // Mode rwd writes each chunk's content to storage synchronously; an existing file at
            // the path is overwritten from the start.
            file = new RandomAccessFile(target, "rwd");
            // The file is sized to the full body first, so file.length() is the total from the
            // first step. A body of unknown length (-1) starts empty and file.length() grows with it.
            file.setLength(Math.max(totalLength, 0));
            byte[] data = new byte[2048];
            int len;
            while ((len = is.read(data)) != -1) {
                file.write(data, 0, len);
                // Example: a 5000-byte body read as 2048, 2048 and 904 bytes gives
                // onProgress(2048, 5000), (4096, 5000), then (5000, 5000).
                callback.onProgress(file.getFilePointer(), file.length());
            }
            callback.onSuccess(target);
        } catch (Exception e) {
            callback.onError(e);
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    public static void download(String url, final String filePath, final ProgressCallback<File> callback) {

        if (instance == null) {
            instance = new FileDownloader();
        }

        // Throws NullPointerException here if RetrofitClient.init has not run yet.
        DownloadService downloadService = RetrofitClient.getInstance().create(DownloadService.class);

        // The request and the handling of its result both run on IO threads, so the file write
        // never happens on the caller's thread.
        downloadService.downloadFile(url)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Observer<ResponseBody>(){
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody body) {
                        if (body == null) {
                            callback.onError(new Exception("responseBody is null"));
                            return;
                        }
                        instance.writeToFile(body, filePath, callback);
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onError(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
