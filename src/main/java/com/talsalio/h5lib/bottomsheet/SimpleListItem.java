/*
 * List entry that carries only a label for BottomDialog.
 */
package com.talsalio.h5lib.bottomsheet;

public class SimpleListItem implements BottomDialog.ListItem {

    private String text;

    public SimpleListItem(String text) {
        this.text = text;
    }

    @Override
    public String getShowText() {
        return text;
    }
}
