package com.pelrovan.list;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrovan.list.OfflineList.OfflineStore;

class OfflineListAdapter extends BaseAdapter implements AdPathResolver {
    Context context;
    MainActivity activity;

    OfflineListAdapter(Context context, MainActivity activity) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    public String resolvePath(String imageUrl) {
        return "offline_" + imageUrl.substring(imageUrl.lastIndexOf('/') + 1);
    }

    @Override
    public int getCount() {
        return OfflineStore.items.size();
    }

    @Override
    public Object getItem(int position) {
        return OfflineStore.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setBackgroundColor(Color.WHITE);
        ImageView image = new ImageView(context);
        row.addView(image, (int) (64 * MainActivity.density), (int) (64 * MainActivity.density));
        TextView title = new TextView(context);
        title.setText(OfflineStore.titles.get(position));
        title.setTextColor(Color.parseColor("#333333"));
        title.setPadding(20, 0, 20, 0);
        row.addView(title);
        RetryingBitmapLoader loader = new RetryingBitmapLoader(this);
        loader.imageView = image;
        loader.context = context;
        loader.position = position;
        loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return row;
    }
}
