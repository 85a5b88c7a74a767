/*
 * Exposes the generated view ids as constants of this class, so other code names views through it
 * instead of R.
 */
package com.talsalio.h5lib;

/**
 * The library's view ids, from the generated R.
 */
public class ViewIds {
    /**
     * Each value is just the id R assigns at build time; these are lookup keys for findViewById
     * and carry no other meaning.
     */
    public static final int toolbar = R.id.toolbar;
    public static final int titleText = R.id.titleText;
    public static final int loadingIndicator = R.id.loadingIndicator;
    public static final int webViewContainer = R.id.webViewContainer;
    public static final int pop_dialog_content_layout = R.id.pop_dialog_content_layout;
    public static final int pop_dialog_content_grid = R.id.pop_dialog_content_grid;
    public static final int cancel = R.id.cancel;
    public static final int popup_dialog_item = R.id.popup_dialog_item;
    public static final int popup_dialog_line = R.id.popup_dialog_line;
    public static final int icon = R.id.icon;
    public static final int text = R.id.text;
}
