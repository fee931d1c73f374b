/*
 * Touch handler for one offline banner slot: when the finger lifts, it asks the ClickView to
 * perform the action at its fixed index, and it consumes every event so the lift arrives.
 */
package com.pelrovan.admob.click;

import android.view.MotionEvent;
import android.view.View;

class OfflineTouchListener implements View.OnTouchListener {

    final ClickView clickView;
    final int index;

    OfflineTouchListener(ClickView clickView, int index) {
        this.clickView = clickView;
        this.index = index;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP)
            clickView.performAction(index);
        return true;
    }
}
