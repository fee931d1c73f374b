/*
 * Feeds a list view from the shared lists in AppData: each row pairs a 64 dp image with the item's
 * title, and each getView call starts a BitmapLoader on the thread pool to fill that image in the
 * background. The adapter passes itself to the loader, and as an ImagePathResolver it maps an
 * image URL to the text after its last slash.
 */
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

class OnlineListAdapter extends BaseAdapter implements ImagePathResolver {
    Context context;
    MainActivity activity;

    OnlineListAdapter(Context context, MainActivity activity) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    public String resolvePath(String imageUrl) {
        // Keeps what follows the last '/': "a/b/c.jpg" gives "c.jpg"; a string with no slash gets
        // lastIndexOf -1, so the whole string comes back.
        return imageUrl.substring(imageUrl.lastIndexOf('/') + 1);
    }

    @Override
    public int getCount() {
        return AppData.items.size();
    }

    @Override
    public Object getItem(int position) {
        return AppData.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** A row: the image and the title. */
    static LinearLayout row(Context context, ImageView image, String title) {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setBackgroundColor(Color.WHITE);
        // The image is a fixed 64x64 dp square, so at density 2.0 it is 128x128 px; the title's
        // padding below is in raw pixels, not dp.
        row.addView(image, (int) (64 * MainActivity.density), (int) (64 * MainActivity.density));
        TextView text = new TextView(context);
        text.setText(title);
        text.setTextColor(Color.parseColor("#333333"));
        text.setPadding(20, 0, 20, 0);
        row.addView(text);
        return row;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView image = new ImageView(context);
        BitmapLoader loader = new BitmapLoader(this);
        loader.imageView = image;
        loader.context = context;
        loader.position = position;
        loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // A new row and loader are built on every call; titles is indexed by the same position as
        // items, and OnlineListLoader adds to both in step.
        return row(context, image, AppData.titles.get(position));
    }
}
