package com.talsalio.h5lib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

/**
 * Runs the capture named by the extra "action" into EXTRA_OUTPUT. Camera apps return no data, so
 * on success the result carries the output URI as its data; otherwise the camera's result code.
 */
public class CameraCallActivity extends Activity {
    private Uri output;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (savedInstanceState == null) {
            Intent capture = new Intent(getIntent().getStringExtra("action"));
            capture.putExtras(getIntent());
            capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(capture, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, new Intent().setData(output));
        } else {
            setResult(resultCode);
        }
        finish();
    }
}
