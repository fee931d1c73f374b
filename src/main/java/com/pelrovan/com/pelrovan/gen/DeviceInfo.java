/*
 * Static helpers that report the host app's versionName and the screen's pixel size, taken from
 * the current display metrics.
 */
package com.pelrovan.com.pelrovan.gen;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

public class DeviceInfo {

    /** The host app's versionName. */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup is for the app's own package; if it fails, an empty version is returned.
            return "";
        }
    }

    /** Width x height in pixels. */
    public static String getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // For example, "1080x1920" for a portrait screen 1080 pixels wide.
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }
}
