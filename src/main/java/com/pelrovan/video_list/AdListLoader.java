/*
 * Requests the video ad list in the background and rebuilds AdData from it on the UI thread. A
 * first line of "site=1" turns siteEnabled on, and every later line reads id|label|videoUrl|log
 * text. When the context is MainActivity, the activity is started again with its own intent and
 * then finished, so its screen is built from the new data.
 */
package com.pelrovan.video_list;

import android.content.Context;
import android.os.AsyncTask;

import com.pelrovan.com.pelrovan.gen.AppConfig;
import com.pelrovan.com.pelrovan.gen.HttpClient;
import com.pelrovan.com.pelrovan.gen.HttpMethod;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class AdListLoader extends AsyncTask<Void, Void, String> {

    final Context context;

    AdListLoader(Context context, int count) {
        this.context = context;
    }

    @Override
    protected String doInBackground(Void... params) {
        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        postParameters.add(new BasicNameValuePair("packageName", context.getPackageName()));
        postParameters.add(new BasicNameValuePair("token_identity", AppConfig.identity));
        try {
            return new HttpClient().request(HttpMethod.GET, "https://webservice" + AppConfig.getServerNumber(context) + ".pelrovan.com/ads.svc/videolist/", new ArrayList<NameValuePair>(), postParameters);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String list) {
        // AdData is cleared even when the request failed, so a failed load leaves empty lists with
        // isEmpty false.
        new AdData(context);
        if (list != null) {
            String[] lines = list.split("\n");
            AdData.siteEnabled = lines[0].trim().equals("site=1");
            for (int i = 1; i < lines.length; i++) {
                // Limit 4 keeps any further '|' inside the log field, so "7|A|v.mp4|x|y" gives log
                // "x|y"; lines with fewer than four fields are skipped.
                String[] fields = lines[i].trim().split("\\|", 4);
                if (fields.length == 4) {
                    AdData.adIds.add(fields[0]);
                    AdData.ads.add(fields[1]);
                    AdData.videoUrls.add(fields[2]);
                    AdData.logLines.add(fields[3] + "\n");
                }
            }
            AdData.isEmpty = AdData.ads.size() == 0;
        }
        if (context instanceof MainActivity) {
            MainActivity activity = (MainActivity) context;
            activity.startActivity(activity.getIntent());
            activity.finish();
        }
    }
}
