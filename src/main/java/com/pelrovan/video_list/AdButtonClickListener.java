/*
 * Handles a tap on an ad row's button. If the ad's video is not stored locally yet, it reports a
 * click and starts a background download; otherwise it opens the stored file in a video player and
 * reports a status. Each ad is looked up by its list position in the shared AdData lists.
 */
package com.pelrovan.video_list;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.Button;

import com.pelrovan.com.pelrovan.gen.AppConfig;

class AdButtonClickListener implements View.OnClickListener {

    final VideoListAdapter adapter;
    final Button button;
    final int position;
    final Button labelButton ;

    AdButtonClickListener(VideoListAdapter adapter , Button button, int position,Button labelButton) {
        this.adapter = adapter;
        this.button = button;
        this.position = position;
        this.labelButton = labelButton;
    }

    @Override
    public void onClick(View view) {

        button.setText("...");
        // Presence is judged by the file named after the URL's last path segment inside the video
        // folder.
        if (!adapter.activity.exist(AdData.videoUrls.get(position))) {

            adapter.activity.sendclickmessage(position);

            AdDownloadTask downloadTask = new AdDownloadTask(adapter);
            downloadTask.setup(adapter.context,button,labelButton,position);

            String url = AdData.videoUrls.get(position);
            // The second task argument is the ad's log line, which the task appends to the log
            // file only after the download completes.
            String logLine = AdData.logLines.get(position);

            // From Honeycomb on, the thread pool executor lets several downloads run at once
            // instead of queuing on one thread.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{url,logLine});
            } else {
                downloadTask.execute(new String[]{url,logLine});
            }
        }
        else {

            // Plain concatenation, so this matches the path that exist checks only if videoDir
            // ends with a separator.
            String video_location =  AppConfig.videoDir + adapter.activity.fileName(AdData.videoUrls.get(position));

            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri data = Uri.parse(video_location);
            intent.setDataAndType(data, "video/*");
            adapter.activity.startActivity(intent);

            button.setBackgroundResource(android.R.drawable.btn_default);
            button.setText("بازپخش");

            adapter.activity.sendstatus(position, "12");
        }
    }
}
