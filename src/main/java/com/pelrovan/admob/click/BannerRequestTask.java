/*
 * Fetches a banner description with an HTTP GET to the address passed as the first parameter, off
 * the main thread. It then stores the ad id and link on the ClickView and loads the banner HTML
 * into it. A failed request posts an error report and yields null, which leaves the view as it
 * was.
 */
package com.pelrovan.admob.click;

import android.os.AsyncTask;
import android.os.Build;

import com.pelrovan.com.pelrovan.gen.ErrorReportTask;
import com.pelrovan.com.pelrovan.gen.HttpClient;
import com.pelrovan.com.pelrovan.gen.HttpMethod;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

class BannerRequestTask extends AsyncTask<String, Void, String> {

    final ClickView clickView;

    BannerRequestTask(ClickView clickView) {
        this.clickView = clickView;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            return new HttpClient().request(HttpMethod.GET, params[0],
                    new ArrayList<NameValuePair>(), new ArrayList<NameValuePair>());
        } catch (Exception e) {
            ErrorReportTask task = new ErrorReportTask(clickView.getContext());
            String[] reportParams = { "banner request", e.toString(), "banner" };
            // From Honeycomb on, execute runs tasks one at a time on a serial executor, so the
            // report goes to the thread pool to run alongside other tasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, reportParams);
            else
                task.execute(reportParams);
            return null;
        }
    }

    // the answer: lines adId=..., link=... (the ad's target) and html=... (the banner page)
    @Override
    protected void onPostExecute(String answer) {
        if (answer == null)
            return;
        // Without an html= line this stays empty and an empty page is loaded.
        String html = "";
        for (String line : answer.split("\n")) {
            // Lines with none of the three prefixes are ignored, and a repeated key keeps its last
            // value; substring(5) drops the five-character prefix, and only html is left
            // untrimmed.
            if (line.startsWith("adId="))
                clickView.adId = line.substring(5).trim();
            else if (line.startsWith("link="))
                clickView.baseUrl = line.substring(5).trim();
            else if (line.startsWith("html="))
                html = line.substring(5);
        }
        clickView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
    }
}
