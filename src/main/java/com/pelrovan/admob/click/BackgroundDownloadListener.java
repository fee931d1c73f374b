/*
 * Each message this handler receives, whatever its content, reloads the ClickView's banner;
 * binding to the main looper makes loadBanner run on the UI thread.
 */
package com.pelrovan.admob.click;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

// runs UpdateThread's refresh on the main thread
class BackgroundDownloadListener extends Handler {

    final ClickView clickView;

    BackgroundDownloadListener(ClickView clickView) {
        super(Looper.getMainLooper());
        this.clickView = clickView;
    }

    @Override
    public void handleMessage(Message msg) {
        clickView.loadBanner();
    }
}
