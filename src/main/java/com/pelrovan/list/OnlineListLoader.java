/*
 * Downloads the ad list text and each listed item's image in the background, then parses the same
 * text on the UI thread into AppData's parallel lists. The first line is a header; each later line
 * is pipe-separated, and its fields go in order to titles, imagePaths, actionTypes and
 * actionValues. fetch is static and takes a file-name prefix; doInBackground passes an empty one.
 */
package com.pelrovan.list;

import android.content.Context;
import android.os.AsyncTask;

import com.pelrovan.com.pelrovan.gen.AppConfig;
import com.pelrovan.com.pelrovan.gen.HttpClient;
import com.pelrovan.com.pelrovan.gen.HttpMethod;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.util.ArrayList;

public class OnlineListLoader extends AsyncTask<Void, Void, String> {
    Context context;

    OnlineListLoader(Context context, int count) {
        this.context = context;
    }

    /** Fetches the list, and its images into files/list_ad/ under prefix + the last part of their URLs. */
    public static String fetch(Context context, String prefix) throws Exception {
        ArrayList<NameValuePair> getParameters = new ArrayList<NameValuePair>();
        getParameters.add(new BasicNameValuePair("token_identity", AppConfig.identity));
        getParameters.add(new BasicNameValuePair("packageName", context.getPackageName()));
        String list = new HttpClient().request(HttpMethod.GET, "https://webservice" + AppConfig.getServerNumber(context)
                + ".pelrovan.com/ads.svc/list", new ArrayList<NameValuePair>(), getParameters);
        String[] lines = list.split("\r?\n");
        for (int i = 1; i < lines.length; i++) {
            // Limit -1 keeps trailing empty fields, so "t|u||" yields four fields with the last
            // two empty.
            String image = lines[i].split("\\|", -1)[1];
            HttpClient.download(image, new File(context.getFilesDir(), "list_ad/" + prefix + image.substring(image.lastIndexOf('/') + 1)));
        }
        return list;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            return fetch(context, "");
        } catch (Exception e) {
            e.printStackTrace();
            // A null result makes onPostExecute leave AppData untouched.
            return null;
        }
    }

    @Override
    protected void onPostExecute(String list) {
        if (list == null)
            return;
        String[] lines = list.split("\r?\n");
        // Only an exact "visit=1" turns this on; "visit=0", a trailing space or an empty body
        // leaves it false.
        AppData.visitEnabled = lines[0].equals("visit=1");
        for (int i = 1; i < lines.length; i++) {
            String[] fields = lines[i].split("\\|", -1);
            // The lists are appended to and never cleared here, so each run adds its items after
            // any already present.
            AppData.items.add(lines[i]);
            AppData.titles.add(fields[0]);
            AppData.imagePaths.add(fields[1]);
            AppData.actionTypes.add(fields[2]);
            AppData.actionValues.add(fields[3]);
        }
    }
}
