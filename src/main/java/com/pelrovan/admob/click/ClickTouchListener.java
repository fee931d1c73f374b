/*
 * Handles a tap on the online banner: when the finger lifts, it starts an AciRequestTask for the
 * ClickView and opens the banner's baseUrl in whatever app handles ACTION_VIEW.
 */
package com.pelrovan.admob.click;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

class ClickTouchListener implements View.OnTouchListener {

    final ClickView clickView;

    ClickTouchListener(ClickView clickView) {
        this.clickView = clickView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            AciRequestTask task = new AciRequestTask(clickView);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                task.execute();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickView.baseUrl));
            // The context here need not be an Activity, and starting an activity from a
            // non-Activity context needs this flag.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            clickView.getContext().startActivity(intent);
        }
        // Returning true consumes the whole gesture, including ACTION_DOWN, which is what lets the
        // later ACTION_UP reach this listener.
        return true;
    }
}
