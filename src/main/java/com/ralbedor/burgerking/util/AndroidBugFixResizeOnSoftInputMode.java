/*
 * Works around a full-screen window whose content does not shrink when the soft keyboard appears.
 * It watches every global layout of the activity's content view, and when the visible window
 * height changes, it sets that view's layout height to the visible height or back to the root
 * height. assistActivity must run after the activity has set its content, because the constructor
 * reads the first child of the content frame.
 */
package com.ralbedor.burgerking.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class AndroidBugFixResizeOnSoftInputMode {

    public static void assistActivity (Activity activity) {
        new AndroidBugFixResizeOnSoftInputMode(activity);
    }
    private View mChildOfContent;
    /**
     * The last visible height handled. It starts at 0, so the first layout always resizes.
     */
    private int usableHeightPrevious;
    private android.widget.FrameLayout.LayoutParams frameLayoutParams;

    private AndroidBugFixResizeOnSoftInputMode(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);

        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        frameLayoutParams = (android.widget.FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int differenceHeight = usableHeightSansKeyboard - usableHeightNow;

            // A gap over a quarter of the root height counts as a keyboard. For example, a root of
            // 1920 and a visible height of 1000 give a gap of 920, which is over 480, so the
            // height becomes 1000.
            if (differenceHeight > usableHeightSansKeyboard/4) {
                // keyboard is shown
                frameLayoutParams.height = usableHeightSansKeyboard - differenceHeight;
            } else {
                // keyboard is hidden
                frameLayoutParams.height = usableHeightSansKeyboard;
            }
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }
}
