/*
 * Downloads the file at the URL given as the first parameter into the public Downloads directory,
 * then asks the system to open it as an APK install. If the download fails, it prints the error
 * and opens nothing. setActivity lets a different activity from the creating one start the
 * installer.
 */
package com.pelrovan.list;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.pelrovan.com.pelrovan.gen.HttpClient;

import java.io.File;

public class AppDownloader extends AsyncTask<String, Void, File> {
    MainActivity activity;

    public AppDownloader(MainActivity activity) {
        this.activity = activity;
    }

    public void setActivity(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected File doInBackground(String... params) {
        // The file is named after the URL's last path segment, so ".../apps/game.apk" is saved as
        // Downloads/game.apk.
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                params[0].substring(params[0].lastIndexOf('/') + 1));
        try {
            HttpClient.download(params[0], apk);
            return apk;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(File apk) {
        if (apk == null)
            return;
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(install);
    }
}
