/*
 * Shows one row per AdData ad: a label button stretched by weight, and an action button whose text
 * depends on whether MainActivity.exist reports the video URL as present. A new row is built on
 * every call, and the action button's clicks go to an AdButtonClickListener that holds this
 * adapter, both buttons and the position.
 */
package com.pelrovan.video_list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;

class VideoListAdapter extends BaseAdapter {

    final MainActivity activity;
    final Context context;

    VideoListAdapter(MainActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public int getCount() {
        return AdData.ads.size();
    }

    @Override
    public Object getItem(int position) {
        return AdData.ads.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);

        Button labelButton = new Button(context);
        labelButton.setText(AdData.ads.get(position));

        Button button = new Button(context);
        // videoUrls needs an entry for every position in ads; AdListLoader adds to both lists
        // together.
        if (activity.exist(AdData.videoUrls.get(position))) {
            button.setBackgroundResource(android.R.drawable.btn_default);
            button.setText("پخش");
        } else {
            button.setText("دانلود");
        }
        button.setOnClickListener(new AdButtonClickListener(this, button, position, labelButton));

        // Width 0 with weight 1 gives the label all the width left after the action button's
        // wrap_content width.
        row.addView(labelButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        row.addView(button, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return row;
    }
}
