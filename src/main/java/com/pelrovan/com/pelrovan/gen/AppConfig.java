package com.pelrovan.com.pelrovan.gen;

import android.content.Context;
import android.os.Environment;

public class AppConfig {
    /** Set by every set_identity; sent to the server as the token. */
    public static String identity = "";
    /** adType of an ad that starts its action directly, without a screen. */
    public static String intentType = "intent";
    public static String siteUrl = Constants.siteUrl;
    public static String appName = Constants.brandText;
    /** Under getFilesDir(). */
    public static String offlineDir = "/offline_banner/";
    public static String videoDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/pelrovan_video/";
    public static String logFileName = "video_log.txt";
    public static String version = "1.0";

    /** The N of webserviceN. */
    public static String getServerNumber(Context context) {
        return "1";
    }
}
