/*
 * Routes a tap on a list row to MainActivity, which handles it as an offline item while
 * Offline_List is set and as an online item otherwise.
 */
package com.pelrovan.list;

import android.view.View;
import android.widget.AdapterView;

class ListItemClickListener implements AdapterView.OnItemClickListener {
    final MainActivity activity;

    ListItemClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (activity.Offline_List)
            activity.start_Offline_intent(position);
        else
            activity.start_Online_intent(position);
    }
}
