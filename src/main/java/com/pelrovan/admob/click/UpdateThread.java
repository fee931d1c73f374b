/*
 * Polls every 30 seconds for one ClickView while the view's running flag is true, posting an empty
 * message to the view's updateHandler.
 */
package com.pelrovan.admob.click;

import android.os.Message;
import android.util.Log;

import com.pelrovan.com.pelrovan.gen.NetworkChecker;

public class UpdateThread extends Thread implements Runnable {

    final ClickView clickView;

    protected UpdateThread(ClickView clickView) {
        this.clickView = clickView;
    }

    @Override
    public void run() {
        Log.d("updateTask zzt", "I'm in run");
        while (clickView.running.get()) {
            try {
                Log.d("updater zzt", ""
                        + android.os.Process.getThreadPriority(android.os.Process
                        .myTid()));
                NetworkChecker checker = new NetworkChecker();
                boolean onWifi = checker.isWifiConnected(clickView.getContext());
                // Off Wi-Fi a message goes out on every pass; on Wi-Fi only the first pass sends,
                // because isVisible then stays false until Wi-Fi drops.
                if (!onWifi || (onWifi && clickView.isVisible)) {
                    clickView.isVisible = !onWifi;
                    Message message = clickView.updateHandler.obtainMessage();
                    message.obj = "";
                    clickView.updateHandler.sendMessage(message);
                }
                // An interrupt only cuts the sleep short; the loop continues until running is
                // false.
                Thread.sleep(30000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Log.d("updateTask is Running", "" + clickView.running.get());
    }
}
