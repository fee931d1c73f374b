package com.pelrovan.list;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class AppDownloader extends AsyncTask<String, Void, File> {
    MainActivity activity;

    public AppDownloader(MainActivity activity) {
        this.activity = activity;
    }

    public void setActivity(MainActivity activity) {
        this.activity = activity;
    }

    /** Saves what url answers into file. */
    public static void download(String url, File file) throws Exception {
        file.getParentFile().mkdirs();
        InputStream is = new BufferedInputStream(new URL(url).openStream());
        FileOutputStream fos = new FileOutputStream(file);
        byte[] buffer = new byte[1024];
        int len1;
        while ((len1 = is.read(buffer)) != -1)
            fos.write(buffer, 0, len1);
        fos.close();
        is.close();
    }

    @Override
    protected File doInBackground(String... params) {
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                params[0].substring(params[0].lastIndexOf('/') + 1));
        try {
            download(params[0], apk);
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
