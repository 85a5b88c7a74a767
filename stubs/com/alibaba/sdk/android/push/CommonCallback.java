/* Stand-in for the Aliyun push SDK's CommonCallback (the SDK is not served by any registry here). */
package com.alibaba.sdk.android.push;

public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
