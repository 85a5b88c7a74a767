package com.talsalio.h5lib.util;

import android.webkit.URLUtil;

public class UrlUtils {
    /**
     * True for an http or https URL.
     */
    public static boolean isRemoteUrl(String url) {
        return URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url);
    }
}
