package com.talsalio.h5lib.util;

import android.os.Environment;

public class StoragePaths {
    /**
     * The public Downloads directory, ending in '/'.
     */
    public static String downloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/";
}
