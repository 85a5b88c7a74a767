package com.talsalio.h5lib.util;

import android.content.Context;

/**
 * The application context, set by BaseApplication at start.
 */
public class AppContextHolder {
    public static Context context;
}
