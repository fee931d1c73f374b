/*
 * Puts the task's button back to the label VideoListAdapter shows for a video not yet saved.
 */
package com.pelrovan.video_list;

class DownloadFailedRunnable implements Runnable {

    final AdDownloadTask task;

    DownloadFailedRunnable(AdDownloadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.button.setText("دانلود");
    }
}
