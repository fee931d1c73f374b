/*
 * Background task that reports a view of, or a click on, one online list entry. It posts the
 * activity's identity, the stored device id, the package name and the entry's title from AppData
 * to list_click or list_view. Which endpoint is used depends on the activity's View_Click value
 * when the task was built. A failed post is reported through ErrorReportTask rather than thrown.
 */
package com.pelrovan.list;

import android.os.AsyncTask;
import android.os.Build;

import com.pelrovan.com.pelrovan.gen.AppConfig;
import com.pelrovan.com.pelrovan.gen.DeviceIdentifier;
import com.pelrovan.com.pelrovan.gen.ErrorReportTask;
import com.pelrovan.com.pelrovan.gen.HttpClient;
import com.pelrovan.com.pelrovan.gen.HttpMethod;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;

class OnlineClickReporter extends AsyncTask<Void, Void, Void> {
    final MainActivity activity;
    final int position;
    final String View_Click;

    OnlineClickReporter(MainActivity activity, int position) {
        this.activity = activity;
        this.position = position;
        // Only the reference is copied here, at construction, so reassigning View_Click in the
        // activity afterwards does not change this report.
        View_Click = activity.View_Click;
    }

    @Override
    protected Void doInBackground(Void... params) {
        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        postParameters.add(new BasicNameValuePair("token_identity", activity.identity));
        postParameters.add(new BasicNameValuePair("phoneId1", new DeviceIdentifier(activity.getApplicationContext()).getDeviceId()));
        postParameters.add(new BasicNameValuePair("packageName", activity.getPackageName()));
        // position has to be a valid index into AppData.titles when the task runs, because it is
        // read on the background thread.
        postParameters.add(new BasicNameValuePair("title", AppData.titles.get(position)));
        // Only the exact string "Click" selects list_click; any other value, such as "View",
        // selects list_view, and a null View_Click throws.
        String report = View_Click.equals("Click") ? "list_click" : "list_view";
        try {
            new HttpClient().request(HttpMethod.POST, "https://webservice" + AppConfig.getServerNumber(activity)
                    + ".pelrovan.com/ads.svc/" + report + "/", new ArrayList<NameValuePair>(), postParameters);
        } catch (Exception e) {
            // The report's where names the endpoint that failed, for example "list_click
            // webservice".
            String[] errParams = new String[]{report + " webservice", e.toString(), "AppList"};
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                new ErrorReportTask(activity.getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, errParams);
            else
                new ErrorReportTask(activity.getApplicationContext()).execute(errParams);
        }
        return null;
    }
}
