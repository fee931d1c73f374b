/*
 * A tap starts a new AdListLoader on the thread pool, or serially before Honeycomb; its
 * onPostExecute then restarts the activity with the new list.
 */
package com.pelrovan.video_list;

import android.os.AsyncTask;
import android.os.Build;
import android.view.View;

class RetryClickListener implements View.OnClickListener {

    final MainActivity activity;

    RetryClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        AdListLoader task = new AdListLoader(activity, 1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            task.execute(new Void[0]);
        }
    }
}
