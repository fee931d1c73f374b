/*
 * Downloads one ad video on a background thread into the shared video folder, then posts a
 * runnable to the UI thread that updates the row's button on success or failure. The task is built
 * with the adapter and needs setup() before execute, so that the context and buttons are set. It
 * takes the URL and the ad's log line as its two parameters, and the log line is written to the
 * app's log file only after a successful download.
 */
package com.pelrovan.video_list;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import com.pelrovan.com.pelrovan.gen.AppConfig;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AdDownloadTask extends AsyncTask<String, Void, Void> {
    final VideoListAdapter adapter;

    Context context;
    Button button ;
    Button labelButton ;
    int adPosition;

    public AdDownloadTask(VideoListAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * params[0] is the video URL and params[1] is the log line, held here as savedPath and handed
     * to the completion runnable.
     */
    protected Void downloadVideo(String... params) {
        try {
            URL url = new URL(params[0]);
            String savedPath = params[1];
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setDoOutput(true);
            connection.connect();

            connection.getContentLength();

            String videoDir_path = AppConfig.videoDir;
            File videoFolder = new File(videoDir_path);
            videoFolder.mkdirs();

            // The file is named by the URL's last path segment, and a file of that name is deleted
            // before writing.
            File videoFile = new File(videoFolder,adapter.activity.fileName(params[0]));

            if (videoFile.exists()) {
                videoFile.delete();
            }

            FileOutputStream fos = new FileOutputStream(videoFile);
            InputStream is = new BufferedInputStream(url.openStream());

            byte[] buffer = new byte[1024];

            int total = 0;
            int len1 = 0;

            // Only len1 bytes from each read are written, so a short final read is copied exactly.
            while ((len1 = is.read(buffer)) != -1) {
                total += 1024;
                fos.write(buffer, 0, len1);
            }
            fos.close();
            is.close();
            adapter.activity.runOnUiThread(new DownloadCompleteRunnable(this,savedPath));

        } catch (Exception e) {
            Log.e("DownloadVideo", "Download Video Error! " + e);

            adapter.activity.runOnUiThread(new DownloadFailedRunnable(this));
            // Any exception, including one thrown after the file was created, leads to the file of
            // that name being deleted from the video folder.
            adapter.activity.Corrupt(adapter.activity.fileName(params[0]));
        }

        return null;
    }

    public void setup(Context context,Button button,Button labelButton,int adPosition){
        this.context = context;
        this.button =  button;
        this.labelButton  = labelButton;
        this.adPosition  = adPosition;
    }

    /**
     * Opens the log file in append mode and writes the line exactly as given, so any line
     * separator must already be in the string. A failure shows a toast, so this must run on a
     * thread with a Looper, such as the UI thread.
     */
    public void appendLog(String logLine) {
        String logFilePath = context.getFilesDir().getAbsolutePath() + "/" + AppConfig.logFileName;
        try {
            FileWriter file = new FileWriter(logFilePath, true);
            file.write(logLine);
            file.flush();
            file.close();
        }
        catch (Exception e) {
            Toast.makeText(context, "error ; "+e, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected Void doInBackground(String... params) {
        return downloadVideo(params);
    }
}
