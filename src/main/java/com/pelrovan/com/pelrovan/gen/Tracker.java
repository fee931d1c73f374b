/*
 * Keeps per-name counters in the pelrovan_tracker preferences, under keys that start with display_
 * or click_.
 */
package com.pelrovan.com.pelrovan.gen;

import android.content.Context;
import android.content.SharedPreferences;

/** Counts the displays and clicks of offline ads on the device. */
public class Tracker {
    SharedPreferences counts;

    public Tracker(Context context) {
        counts = context.getSharedPreferences("pelrovan_tracker", Context.MODE_PRIVATE);
    }

    public void recordDisplay(String name) {
        increase("display_" + name);
    }

    public void recordClick(String name) {
        increase("click_" + name);
    }

    private void increase(String key) {
        // A missing key reads as 0, so the first recordDisplay("x") stores display_x=1.
        counts.edit().putInt(key, counts.getInt(key, 0) + 1).apply();
    }
}
