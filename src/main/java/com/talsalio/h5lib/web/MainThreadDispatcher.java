/*
 * Moves a result from any thread onto the main thread. post packs the callback and result into a
 * Message for a main-Looper Handler, which calls onResult there. Exceptions thrown inside the
 * handler, including by the callback, are caught and printed rather than propagated.
 */
package com.talsalio.h5lib.web;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class MainThreadDispatcher {
    private static Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                Object arr[] = (Object[])msg.obj;
                if (arr[0] instanceof ResultCallback) {
                    ((ResultCallback) arr[0]).onResult(arr[1]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public static void post(ResultCallback callback, Object result) {
        Message message = Message.obtain();
        message.what = 0;
        message.obj = new Object[]{callback, result};
        mainHandler.sendMessage(message);
    }

    public interface ResultCallback {
        void onResult(Object result);
    }
}
