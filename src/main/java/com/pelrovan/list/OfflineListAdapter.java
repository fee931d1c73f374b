/*
 * List adapter over OfflineStore's items. Each row gets a new ImageView that a
 * RetryingBitmapLoader fills in the background, with this adapter passed as its AdPathResolver.
 * The row itself is built by OnlineListAdapter.row with the item's title.
 */
package com.pelrovan.list;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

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
        // convertView is ignored, so every call builds a new row and starts a new image load.
        ImageView image = new ImageView(context);
        RetryingBitmapLoader loader = new RetryingBitmapLoader(this);
        loader.imageView = image;
        loader.context = context;
        loader.position = position;
        // The thread pool lets the images of several rows load in parallel.
        loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return OnlineListAdapter.row(context, image, OfflineStore.titles.get(position));
    }
}
