/*
 * Exposes the generated layout ids as constants of this class, so other code names layouts through
 * it instead of R.
 */
package com.talsalio.h5lib;

/**
 * The library's layouts, from the generated R.
 */
public class LayoutIds {
    public static final int activity_web_view = R.layout.activity_web_view;
    public static final int bottom_popup_dialog = R.layout.bottom_popup_dialog;
    public static final int item_bottom_popup_dialog = R.layout.item_bottom_popup_dialog;
    public static final int bottom_popup_grid_dialog = R.layout.bottom_popup_grid_dialog;
    public static final int item_bottom_popup_grid = R.layout.item_bottom_popup_grid;
}
