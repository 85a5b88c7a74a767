/*
 * Splash screen that starts the base class update check, shows its progress messages, and then
 * opens the web view screen with the launch intent's extras copied over. The hand-off comes from
 * onUpdateFinished, or from the first resume in the process when no update is running; finish
 * keeps this screen off the back stack.
 */
package com.talsalio.smart.agriculture;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.talsalio.h5lib.AppUpdateActivity;
import com.talsalio.h5lib.WebViewActivity;
import com.talsalio.h5lib.util.StoragePaths;

public class InitActivity extends AppUpdateActivity {
    /**
     * Static, so it outlives recreated instances: only the first resume in the whole process can
     * trigger the hand-off from onResume.
     */
    private static boolean firstResume = true;
    private TextView progressView;

    private void openWebView() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtras(getIntent());
        startActivity(intent);
        finish();
    }

    @Override
    public void showMessage(String msg) {
        progressView.setText(msg);
    }

    @Override
    public String getDownloadDir() {
        return StoragePaths.downloadPath;
    }

    @Override
    public int getProductId() {
        return 1;
    }

    @Override
    public void onUpdateFinished() {
        super.onUpdateFinished();
        openWebView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init);
        progressView = findViewById(R.id.progressText);
        startUpdate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
            if (!updating) {
                openWebView();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.clear();
    }
}
