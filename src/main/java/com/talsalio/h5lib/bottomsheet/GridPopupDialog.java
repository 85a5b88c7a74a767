/*
 * Bottom-sheet dialog that shows its entries as a four-column RecyclerView grid, each cell holding
 * an icon and a label. A GridPopupDialogBuilder holds the items, listener and options. When the
 * view is created, the builder's items are copied into the dialog's own list, which backs a
 * BaseQuickAdapter. Cell clicks, the cancel view, a touch-down on the root view and a dialog
 * cancel are reported through the builder's GridSelectListener, and each of these paths checks
 * that listener for null first.
 */
package com.talsalio.h5lib.bottomsheet;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.talsalio.h5lib.AppColors;
import com.talsalio.h5lib.LayoutIds;
import com.talsalio.h5lib.ViewIds;

import java.util.ArrayList;
import java.util.List;

public class GridPopupDialog extends DialogFragment {

    /**
     * Exists only in memory, so a fragment re-created by the system has null here and is closed in
     * onCreateView.
     */
    private GridPopupDialogBuilder builder;

    private RecyclerView gridView;
    private TextView cancelView;
    private GridAdapter adapter;
    /**
     * The adapter's backing list. It is kept separate from the builder's list, and click positions
     * index into it.
     */
    private List<GridItem> items;

    /**
     * Binds each GridItem into the item_bottom_popup_grid layout, putting the label in the text
     * view and the drawable in the icon view.
     */
    public class GridAdapter extends BaseQuickAdapter<GridItem, BaseViewHolder> {

        public GridAdapter(List<GridItem> data) {
            super(LayoutIds.item_bottom_popup_grid, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, GridItem item) {
            helper.setText(ViewIds.text, item.getShowText());
            helper.setImageDrawable(ViewIds.icon, item.getIcon());
        }
    }


    private static GridPopupDialog create(GridPopupDialogBuilder builder) {
        GridPopupDialog fragment = new GridPopupDialog();
        fragment.builder = builder;
        return fragment;
    }

    private void initViews(View view) {
        gridView = view.findViewById(ViewIds.pop_dialog_content_grid);
        cancelView = view.findViewById(ViewIds.cancel);

        // Four cells per row; eight items, for example, fill two rows.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 4);
        gridView.setLayoutManager(manager);
        items = new ArrayList<>();
        // The adapter keeps a reference to this same list, so addItems can fill it in place and
        // then notify the adapter.
        adapter = new GridAdapter(items);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // The adapter position equals the index into items, because the list is never
                // reordered after it is filled.
                if (builder.listener != null)
                    builder.listener.onItemSelected(items.get(position));
                if (builder.dismissOnSelect)
                    dismiss();
            }
        });
        gridView.setAdapter(adapter);
        addItems();
    }

    /**
     * Same dismiss paths as the list dialog: a touch-down reaching the root view, or a tap on the
     * cancel view, calls onDismiss and then closes the dialog.
     */
    private void bindListeners(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (builder.listener != null)
                        builder.listener.onDismiss();
                    GridPopupDialog.this.dismiss();
                }
                return false;
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (builder.listener != null)
                    builder.listener.onDismiss();
                dismiss();
            }
        });
    }

    /**
     * Replaces the list contents with the builder's items. A null item list leaves the grid empty.
     */
    private void addItems() {
        if (builder.items != null) {
            items.clear();
            items.addAll(builder.items);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * With no builder there is nothing to show, and dismissAllowingStateLoss avoids a state-loss
     * exception.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (builder == null) {
            // Re-created by the system without its builder: there is nothing to show.
            dismissAllowingStateLoss();
            return null;
        }
        View view = inflater.inflate(LayoutIds.bottom_popup_grid_dialog, container, false);
        initViews(view);
        bindListeners(view);
        setCancelable(true);
        return view;
    }

    /**
     * Runs after onCreateView, so the builder is non-null whenever this method is reached with a
     * view.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawableResource(builder.backgroundRes);
        }
    }

    /**
     * Swallows and prints any exception from the show transaction, such as one thrown after state
     * was saved.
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
     * Full-screen Holo light theme without an action bar, so the inflated layout supplies the
     * translucent backdrop.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_Light_NoActionBar);
    }

    /**
     * Covers cancellation, such as the back key, which does not go through the touch or
     * cancel-view handlers.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (builder.listener != null) {
            builder.listener.onDismiss();
        }
    }

    /**
     * Holds the dialog's configuration. The same builder instance is kept by reference in the
     * dialog it builds.
     */
    public static class GridPopupDialogBuilder {

        private String title;
        private List<GridItem> items;
        private SparseIntArray itemColors = new SparseIntArray();
        private boolean dismissOnSelect = false;
        private GridSelectListener listener;
        private int backgroundRes = AppColors.transparent_70;

        public GridPopupDialogBuilder setStyle(int styleRes) {
            return this;
        }

        public GridPopupDialogBuilder setListener(GridSelectListener listener) {
            this.listener = listener;
            return this;
        }

        public GridPopupDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public GridPopupDialogBuilder setItems(List<GridItem> items) {
            this.items = items;
            return this;
        }

        public GridPopupDialogBuilder setDismissOnSelect(boolean dismissOnSelect) {
            this.dismissOnSelect = dismissOnSelect;
            return this;
        }

        public GridPopupDialog build() {
            return create(this);
        }

        /**
         * Builds and shows a new dialog, returning it so the caller can dismiss it.
         */
        public GridPopupDialog show(FragmentManager fm, String tag) {
            GridPopupDialog dialog = build();
            dialog.show(fm, tag);
            return dialog;
        }

    }

    public interface GridSelectListener {
        void onDismiss();

        void onItemSelected(GridItem item);

    }

    /**
     * Extends ListItem, so a grid entry supplies its label through getShowText as list entries do,
     * plus an icon.
     */
    public interface GridItem extends BottomDialog.ListItem {

        Drawable getIcon();
    }

}
