/*
 * Single row of the bottom list dialog: a label with a divider line below it, inflated from a
 * layout into this LinearLayout. A row is either a title, set through setTitle with position -1,
 * or an item, set through bind with its list index and backing ListItem. The colour setters take
 * resource ids and resolve them against the stored context.
 */
package com.talsalio.h5lib.bottomsheet;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talsalio.h5lib.LayoutIds;
import com.talsalio.h5lib.ViewIds;

public class DialogItemView extends LinearLayout {

    /**
     * Stays -1 for title rows and for rows never bound; item rows hold their index in the
     * builder's list.
     */
    private int position = -1;
    private View lineView;
    private TextView titleView;
    private BottomDialog.ListItem item;
    private Context context;

    public DialogItemView(Context context) {
        super(context);
        this.context = context;
        inflateViews();
    }

    private void bindText(int position, String text) {
        titleView.setText(text);
        this.position = position;
    }

    private void inflateViews() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the layout's children directly to this view, so
        // the lookups below search that attached tree.
        View container = inflater.inflate(LayoutIds.item_bottom_popup_dialog, this);

        titleView = container.findViewById(ViewIds.popup_dialog_item);
        lineView = container.findViewById(ViewIds.popup_dialog_line);
    }

    public void hideLine() {
        lineView.setVisibility(GONE);
    }

    /**
     * The item is kept so a click listener can hand it back to the caller through getItem().
     */
    public void bind(int position, BottomDialog.ListItem item) {
        this.item = item;
        bindText(position, item.getShowText());
    }

    public void setTitle(String title) {
        bindText(-1, title);
    }

    public BottomDialog.ListItem getItem() {
        return item;
    }

    public int getItemPosition() {
        return position;
    }

    /**
     * Expects a drawable or colour resource id, not a resolved colour value.
     */
    public void setLineColor(int colorRes) {
        lineView.setBackgroundResource(colorRes);
    }

    /**
     * Resolves a colour resource id through ContextCompat. Passing an already-resolved colour int
     * here would be looked up as a resource id.
     */
    public void setTextColor(int colorRes) {
        titleView.setTextColor(ContextCompat.getColor(context, colorRes));
    }

    public void setTextSize(float textSize) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

}
