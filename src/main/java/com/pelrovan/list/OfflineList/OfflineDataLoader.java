package com.pelrovan.list.OfflineList;

import android.content.Context;
import android.os.AsyncTask;

import com.pelrovan.com.pelrovan.gen.AppConfig;
import com.pelrovan.com.pelrovan.gen.HttpClient;
import com.pelrovan.com.pelrovan.gen.HttpMethod;
import com.pelrovan.list.AppDownloader;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

public class OfflineDataLoader extends AsyncTask<Void, Void, Boolean> {
    Context context;
    int count;

    public OfflineDataLoader(Context context, int count) {
        this.context = context;
        this.count = count;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        ArrayList<NameValuePair> getParameters = new ArrayList<NameValuePair>();
        getParameters.add(new BasicNameValuePair("token_identity", AppConfig.identity));
        getParameters.add(new BasicNameValuePair("packageName", context.getPackageName()));
        try {
            String list = new HttpClient().request(HttpMethod.GET, "http://webservice" + AppConfig.getServerNumber(context)
                    + ".pelrovan.com/ads.svc/list", new ArrayList<NameValuePair>(), getParameters);
            File dir = new File(context.getFilesDir(), "list_ad");
            dir.mkdirs();
            String[] lines = list.split("\r?\n");
            for (int i = 1; i < lines.length; i++) {
                String image = lines[i].split("\\|", -1)[1];
                AppDownloader.download(image, new File(dir, "offline_" + image.substring(image.lastIndexOf('/') + 1)));
            }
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
