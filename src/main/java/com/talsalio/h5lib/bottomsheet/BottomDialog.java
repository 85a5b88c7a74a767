/*
 * Bottom-sheet style list dialog whose content comes entirely from a BottomDialogBuilder. The
 * builder's show() builds the fragment and shows it. onCreateView then inflates the layout, adds
 * an optional title row and one DialogItemView per item, and wires the listeners. Item clicks, the
 * cancel view, a touch-down on the root view and a dialog cancel all report back through the
 * builder's SelectListener.
 */
package com.talsalio.h5lib.bottomsheet;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.talsalio.h5lib.AppColors;
import com.talsalio.h5lib.LayoutIds;
import com.talsalio.h5lib.ViewIds;

import java.util.List;

public class BottomDialog extends DialogFragment {

    /**
     * Held only in memory and never saved to fragment arguments. A fragment the system re-creates
     * therefore has null here, and onCreateView closes it.
     */
    private BottomDialogBuilder builder;
    private LinearLayout container;
    private TextView cancelView;

    /**
     * Private, so dialogs come only from BottomDialogBuilder.build().
     */
    private static BottomDialog create(BottomDialogBuilder builder) {
        BottomDialog fragment = new BottomDialog();
        fragment.builder = builder;
        return fragment;
    }

    /**
     * The container must be found before addItems runs, because every row is added to it.
     */
    private void initViews(View view) {
        container = view.findViewById(ViewIds.pop_dialog_content_layout);
        cancelView = view.findViewById(ViewIds.cancel);
        addItems();
    }

    /**
     * Touch-downs that reach the root view's own touch listener call onDismiss and close the
     * dialog. Returning false leaves the event unconsumed.
     */
    private void bindListeners(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    builder.listener.onDismiss();
                    BottomDialog.this.dismiss();
                }
                return false;
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builder.listener.onDismiss();
                dismiss();
            }
        });
    }

    /**
     * Rows are added top to bottom. The optional title row is shown at 12sp. Each item row gets
     * its divider hidden when it is the last one. With three items at indices 0 to 2, only the row
     * at index 2 loses its line. A title with no items below it also hides its line.
     */
    private void addItems() {
        if (!TextUtils.isEmpty(builder.title)) {
            DialogItemView itemView = new DialogItemView(getContext());
            itemView.setTitle(builder.title);
            itemView.setTextSize(12f);
            if (builder.titleColor != 0) {
                itemView.setTextColor(builder.titleColor);
            }
            if (builder.items.size() == 0) {
                itemView.hideLine();
            }
            if (builder.lineColor != 0) {
                itemView.setLineColor(builder.lineColor);
            }
            container.addView(itemView);
        }
        for (int i = 0; i < builder.items.size(); i++) {
            final DialogItemView itemView = new DialogItemView(getContext());
            itemView.bind(i, builder.items.get(i));
            if (i == builder.items.size() - 1) {
                itemView.hideLine();
            }
            // SparseIntArray.get returns 0 for a missing key, so 0 means "keep the default color".
            // The value is passed on as a color resource id.
            if (builder.itemColors.size() != 0 && builder.itemColors.get(i) != 0) {
                itemView.setTextColor(builder.itemColors.get(i));
            }
            if (builder.lineColor != 0) {
                itemView.setLineColor(builder.lineColor);
            }
            container.addView(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener receives the row view itself; its getItem() and
                    // getItemPosition() tell which entry was chosen.
                    builder.listener.onItemSelected(itemView);
                    if (builder.dismissOnSelect)
                        dismiss();
                }
            });
        }
    }

    /**
     * Returning null after dismissAllowingStateLoss shows nothing and avoids a state-loss
     * exception if state is already saved.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (builder == null) {
            // Re-created by the system without its builder: there is nothing to show.
            dismissAllowingStateLoss();
            return null;
        }
        View v = inflater.inflate(LayoutIds.bottom_popup_dialog, container, false);
        initViews(v);
        bindListeners(v);
        setCancelable(true);
        return v;
    }

    /**
     * Runs after onCreateView. The window background is set from the builder, which defaults to
     * AppColors.transparent_70.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawableResource(builder.backgroundRes);
        }
    }

    /**
     * Any exception from the fragment transaction, such as showing after state was saved, is
     * printed and swallowed, so the caller sees no error.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A full Holo light theme without an action bar is applied before the dialog is created, so
     * the layout draws its own backdrop.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_Light_NoActionBar);
    }

    /**
     * Fires when the dialog is cancelled, for example with the back key, which is a path the touch
     * and cancel-view handlers do not cover.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (builder.listener != null)
            builder.listener.onDismiss();
    }

    /**
     * Collects the dialog's content and options. A single builder is shared by reference with the
     * dialog it creates, so changes made after build() are seen by that dialog's later view
     * creation.
     */
    public static class BottomDialogBuilder {

        private String title;
        private List<ListItem> items;
        private SparseIntArray itemColors = new SparseIntArray();
        private int titleColor;
        private int lineColor;
        /**
         * When false, an item click only notifies the listener and the dialog stays open.
         */
        private boolean dismissOnSelect = false;
        private SelectListener listener;
        private int backgroundRes = AppColors.transparent_70;

        public BottomDialogBuilder setTitleColor(int color) {
            this.titleColor = color;
            return this;
        }

        public BottomDialogBuilder setListener(SelectListener listener) {
            this.listener = listener;
            return this;
        }

        public BottomDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public BottomDialogBuilder setItems(List<ListItem> items) {
            this.items = items;
            return this;
        }

        public BottomDialogBuilder setDismissOnSelect(boolean dismissOnSelect) {
            this.dismissOnSelect = dismissOnSelect;
            return this;
        }

        public BottomDialog build() {
            return create(this);
        }

        /**
         * Builds a new dialog on each call and shows it, returning it so the caller can dismiss it
         * later.
         */
        public BottomDialog show(FragmentManager fm, String tag) {
            BottomDialog dialog = build();
            dialog.show(fm, tag);
            return dialog;
        }

    }

    /**
     * onDismiss can be reported more than once for one closing, for example when a touch-down
     * dismiss is followed by framework callbacks.
     */
    public interface SelectListener {

        void onDismiss();

        void onItemSelected(DialogItemView item);

    }

    public interface ListItem {

        String getShowText();

    }

}
