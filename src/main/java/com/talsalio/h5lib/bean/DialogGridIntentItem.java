/*
 * Grid dialog entry that pairs an Intent with the label and icon that GridPopupDialog's adapter
 * draws for it.
 */
package com.talsalio.h5lib.bean;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.talsalio.h5lib.bottomsheet.GridPopupDialog;

public class DialogGridIntentItem implements GridPopupDialog.GridItem {
    private Intent mIntent;
    private String mShowText;
    private Drawable icon;

    public DialogGridIntentItem(Intent intent, String showText, Drawable icon) {
        mIntent = intent;
        mShowText = showText;
        this.icon = icon;
    }

    @Override
    public Drawable getIcon() {
        return icon;
    }

    /**
     * Not part of GridItem; callers cast the selected item back to this class to reach the Intent.
     */
    public Intent getIntent() {
        return mIntent;
    }

    @Override
    public String getShowText() {
        return mShowText;
    }
}
