package com.talsalio.h5lib.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * In a full-screen window adjustResize does not shrink the content when the soft keyboard shows,
 * so the web page's inputs end up under it. This sizes the content view to the visible frame.
 */
public class AndroidBug5497Workaround {
    private final View content;
    private final boolean fullScreen;
    private int lastUsableHeight;

    /**
     * fullScreen: the content starts at the top of the screen, under the status bar.
     */
    public static void assistActivity(Activity activity, boolean fullScreen) {
        new AndroidBug5497Workaround(activity, fullScreen);
    }

    private AndroidBug5497Workaround(Activity activity, boolean fullScreen) {
        FrameLayout frame = activity.findViewById(android.R.id.content);
        this.content = frame.getChildAt(0);
        this.fullScreen = fullScreen;
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resizeToVisibleFrame();
            }
        });
    }

    private void resizeToVisibleFrame() {
        Rect frame = new Rect();
        content.getWindowVisibleDisplayFrame(frame);
        int usableHeight = fullScreen ? frame.bottom : frame.bottom - frame.top;
        if (usableHeight == lastUsableHeight) {
            return;
        }
        int fullHeight = content.getRootView().getHeight();
        ViewGroup.LayoutParams params = content.getLayoutParams();
        // A difference of more than a quarter of the screen is taken for the keyboard.
        params.height = fullHeight - usableHeight > fullHeight / 4 ? usableHeight : ViewGroup.LayoutParams.MATCH_PARENT;
        content.requestLayout();
        lastUsableHeight = usableHeight;
    }
}
