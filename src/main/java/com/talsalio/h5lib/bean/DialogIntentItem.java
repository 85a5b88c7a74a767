/*
 * List entry for BottomDialog that holds an Intent next to its label.
 */
package com.talsalio.h5lib.bean;

import android.content.Intent;

import com.talsalio.h5lib.bottomsheet.BottomDialog;

public class DialogIntentItem implements BottomDialog.ListItem {
    private Intent mIntent;
    private String mShowText;

    public DialogIntentItem(Intent mIntent, String mShowText) {
        this.mIntent = mIntent;
        this.mShowText = mShowText;
    }

    /**
     * Reached by casting DialogItemView.getItem() back to this class after a selection.
     */
    public Intent getIntent() {
        return mIntent;
    }

    @Override
    public String getShowText() {
        return mShowText;
    }
}
