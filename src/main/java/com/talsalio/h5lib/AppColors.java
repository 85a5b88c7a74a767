package com.talsalio.h5lib;

/**
 * The library's colour resources, from the generated R.
 */
public class AppColors {
    public static final int text_gray = R.color.text_gray;
    public static final int transparent_70 = R.color.transparent_70;
}
