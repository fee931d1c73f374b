/*
 * Hands any tap on the attached view to MainActivity.goToVisitsaz.
 */
package com.pelrovan.video_list;

import android.view.View;

class VisitClickListener implements View.OnClickListener {

    final MainActivity activity;

    VisitClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.goToVisitsaz();
    }
}
