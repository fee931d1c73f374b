/*
 * Posts an error report as a form to the error endpoint of the configured webservice host. The
 * form holds where, error and module from the three run parameters, plus the package name and
 * AppConfig.version. Any failure, including a failed post, is only printed.
 */
package com.pelrovan.com.pelrovan.gen;

import android.content.Context;
import android.os.AsyncTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/** Run with {where, error, module}: posts an error report to the ad server. Never throws. */
public class ErrorReportTask extends AsyncTask<String, Void, Void> {
    Context context;

    public ErrorReportTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(String... params) {
        // The task needs at least three parameters; with fewer, the index throws inside this try
        // and is only printed.
        try {
            List<NameValuePair> report = new ArrayList<NameValuePair>();
            report.add(new BasicNameValuePair("where", params[0]));
            report.add(new BasicNameValuePair("error", params[1]));
            report.add(new BasicNameValuePair("module", params[2]));
            report.add(new BasicNameValuePair("packageName", context.getPackageName()));
            report.add(new BasicNameValuePair("version", AppConfig.version));
            // POST sends the report as the form-encoded body, with no extra headers.
            new HttpClient().request(HttpMethod.POST, "https://webservice" + AppConfig.getServerNumber(context)
                    + ".pelrovan.com/ads.svc/error/", new ArrayList<NameValuePair>(), report);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
