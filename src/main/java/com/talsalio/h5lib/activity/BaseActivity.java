/*
 * Base activity for the library's screens that adds a helper to show a short toast, skipping null
 * or empty messages.
 */
package com.talsalio.h5lib.activity;

import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

public abstract class BaseActivity extends FragmentActivity {

    /**
     * 显示Toast提示框
     */
    public void showToast(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
