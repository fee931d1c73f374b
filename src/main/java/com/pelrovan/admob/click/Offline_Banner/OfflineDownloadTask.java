/*
 * In the background, downloads this app's offline banner list from the ad server and writes it
 * unchanged to banners.txt. It then downloads each listed banner's image into the same directory.
 * Back on the main thread, it has OfflineStore reload its lists from the saved file. An error in
 * the request, the directory or the write posts an error report; a failed image is skipped on its
 * own.
 */
package com.pelrovan.admob.click.Offline_Banner;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import com.pelrovan.com.pelrovan.gen.AppConfig;
import com.pelrovan.com.pelrovan.gen.ErrorReportTask;
import com.pelrovan.com.pelrovan.gen.HttpClient;
import com.pelrovan.com.pelrovan.gen.HttpMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.apache.http.NameValuePair;

// saves the offline banner list (as served) and its images into getFilesDir()+offlineDir
public class OfflineDownloadTask extends AsyncTask<Void, Void, Void> {
    Context context;

    public OfflineDownloadTask(Context context, int count) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // The query carries AppConfig.identity, URL-encoded, as the token, and the package
            // name as pn.
            String list = new HttpClient().request(HttpMethod.GET, "https://webservice"
                    + AppConfig.getServerNumber(context) + ".adnetwork.example/offline.aspx?token="
                    + Uri.encode(AppConfig.identity) + "&pn=" + context.getPackageName(),
                    new ArrayList<NameValuePair>(), new ArrayList<NameValuePair>());
            // offlineDir is "/offline_banner/", so joining it to the files directory as a string
            // gives a valid path.
            File dir = new File(context.getFilesDir() + AppConfig.offlineDir);
            dir.mkdirs();
            // The list is saved before any image is fetched, so it stays on disk even if the image
            // loop later stops.
            FileOutputStream out = new FileOutputStream(new File(dir, OfflineStore.listFile));
            out.write(list.getBytes("UTF-8"));
            out.close();
            for (String line : list.split("\n")) {
                if (line.trim().isEmpty())
                    continue;
                // The fourth '|' field is the image address, and limit -1 keeps trailing empty
                // fields. For example, ".../img/a.png" is saved as a.png. A line with fewer than
                // four fields throws to the outer catch, which skips the remaining images.
                String url = line.split("\\|", -1)[3];
                try {
                    HttpClient.download(url, new File(dir, url.substring(url.lastIndexOf('/') + 1)));
                } catch (Exception e) {
                    // a banner whose image is missing is dropped when it comes to be shown
                }
            }
        } catch (Exception e) {
            ErrorReportTask task = new ErrorReportTask(context);
            String[] reportParams = { "offline banner download", e.toString(), "banner" };
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, reportParams);
            else
                task.execute(reportParams);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Both methods run even after a failure, so they reload whatever file is on disk. They
        // need the context set by the OfflineStore constructor; without it readLines swallows the
        // error and the lists come out empty.
        OfflineStore.loadSaved();
        OfflineStore.loadImages();
    }
}
