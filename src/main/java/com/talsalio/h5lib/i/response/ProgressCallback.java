package com.talsalio.h5lib.i.response;

public interface ProgressCallback<T> extends ResultCallback<T>{
    /**
     * progress is bytes written so far; total is the full file length, or the bytes so far when
     * the server gives no length.
     */
    void onProgress(long progress, long total);
}
