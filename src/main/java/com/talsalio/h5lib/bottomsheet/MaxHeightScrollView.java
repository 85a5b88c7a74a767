/*
 * Vertical scroll view whose height is capped at two thirds of the screen height. onMeasure
 * replaces the incoming height spec with an AT_MOST spec of that size. On a 1920-pixel-tall
 * display, for example, the cap is 1920 * 2 / 3 = 1280 pixels.
 */
package com.talsalio.h5lib.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MaxHeightScrollView extends ScrollView {

    public MaxHeightScrollView(Context context) {
        super(context);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxHeight;
        Context context = getContext();
        if (context == null) {
            // Without a context, the parent's spec is passed through unchanged.
            maxHeight = heightMeasureSpec;
        } else {
            maxHeight = MeasureSpec.makeMeasureSpec(getScreenHeight(context) * 2 / 3, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, maxHeight);
    }

}
