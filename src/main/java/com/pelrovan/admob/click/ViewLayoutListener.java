/*
 * Layout listener for a ClickView: on the first layout pass where the view has layout params, it
 * sets a fixed pixel size and then unregisters itself.
 */
package com.pelrovan.admob.click;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

class ViewLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final ClickView clickView;

    ViewLayoutListener(ClickView clickView) {
        this.clickView = clickView;
    }

    // sets the 320x48 dp size once the view has layout params
    @Override
    public void onGlobalLayout() {
        ViewGroup.LayoutParams layoutParams = clickView.getLayoutParams();
        if (layoutParams == null)
            return;
        // density converts dp to pixels. At 2.0 the size becomes 640x96; at 1.5 it becomes 480x72,
        // and the int cast truncates any fraction.
        float pxRatio = clickView.getContext().getResources().getDisplayMetrics().density;
        layoutParams.width = (int) (320 * pxRatio);
        layoutParams.height = (int) (48 * pxRatio);
        clickView.setLayoutParams(layoutParams);
        // Removing the listener stops the resize from running on every later layout pass; when
        // params are null it stays registered and tries again.
        clickView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
