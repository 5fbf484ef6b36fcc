/*
 * Resizes an activity's content root to the visible window area as the on-screen keyboard appears
 * or hides. assistActivity attaches a global-layout listener to the first child of
 * android.R.id.content. On each layout pass, when the visible height has changed, it sets that
 * child's height to either the visible height or the full root height and requests a new layout.
 * It must be called after setContentView, because it reads child 0 of the content frame.
 */
package com.privovan.odscanner;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class AndroidBug5497Workaround {

    // To use this class, simply invoke assistActivity() on an Activity that already has its content view set.

    public static void assistActivity (Activity activity) {
        // The listener registered in the constructor holds the only reference that keeps this
        // instance alive.
        new AndroidBug5497Workaround(activity);
    }

    private View mChildOfContent;
    /**
     * Starts at 0, so the first layout pass always resizes.
     */
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;

    private AndroidBug5497Workaround (Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent () {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // For example, with a root of 1920 and a visible height of 1200, the difference of 720
            // exceeds 480 and the height becomes 1200; a visible height of 1800 gives 120, so the
            // height is restored to 1920.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // keyboard probably just became visible
                frameLayoutParams.height =  usableHeightSansKeyboard - heightDifference;
            } else {
                // keyboard probably just became hidden
                frameLayoutParams.height = usableHeightSansKeyboard;
            }
            mChildOfContent.requestLayout();
            // Storing the height makes later passes with an unchanged visible height do nothing,
            // so requestLayout does not repeat endlessly.
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // The visible display frame leaves out the area covered by the keyboard, so this height
        // shrinks while the keyboard is shown.
        return (r.bottom - r.top);
    }

}
