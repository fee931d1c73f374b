/*
 * Fetches the offline list through OnlineListLoader.fetch with the offline_ prefix and saves it as
 * list_ad/offline.txt in the app's files directory. On success it has OfflineStore parse the saved
 * items; on failure it sets OfflineStore.empty to false.
 */
package com.pelrovan.list.OfflineList;

import android.content.Context;
import android.os.AsyncTask;

import com.pelrovan.list.OnlineListLoader;

import java.io.File;
import java.io.FileWriter;

public class OfflineDataLoader extends AsyncTask<Void, Void, Boolean> {
    Context context;

    public OfflineDataLoader(Context context, int count) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            String list = OnlineListLoader.fetch(context, "offline_");
            File dir = new File(context.getFilesDir(), "list_ad");
            dir.mkdirs();
            // the list last, so that a saved list always has its images
            FileWriter file = new FileWriter(new File(dir, "offline.txt"));
            file.write(list);
            file.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean saved) {
        if (saved)
            OfflineStore.parseItems();
        else
            OfflineStore.empty = false;
    }
}
