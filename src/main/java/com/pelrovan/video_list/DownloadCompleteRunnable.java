/*
 * Runs on the UI thread after a successful download. It restores the row button's default
 * background, sets its play label, shows where the video was saved and appends the ad's log line
 * to the log file.
 */
package com.pelrovan.video_list;

import android.widget.Toast;

import com.pelrovan.com.pelrovan.gen.AppConfig;

class DownloadCompleteRunnable implements Runnable {

    final AdDownloadTask task;
    final String savedPath;

    DownloadCompleteRunnable(AdDownloadTask task , String savedPath) {
        this.task = task;
        this.savedPath = savedPath;
    }

    @Override
    public void run() {

        task.button.setBackgroundResource(android.R.drawable.btn_default);
        task.button.setText("پخش");
        Toast.makeText(task.context, "فایل ویدئویی در آدرس " + AppConfig.videoDir + "ذخیره شد.", Toast.LENGTH_LONG).show();

        task.appendLog(savedPath);
    }
}
