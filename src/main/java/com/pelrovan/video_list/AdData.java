/*
 * Static parallel lists for the video ad list, all indexed by the same position; AdListLoader
 * fills them and VideoListAdapter reads them.
 */
package com.pelrovan.video_list;

import android.content.Context;

import java.util.ArrayList;

public class AdData {

    public static Context appContext;
    public static ArrayList<String> adIds = new ArrayList<String>();
    public static ArrayList<String> videoUrls = new ArrayList<String>();
    public static ArrayList<String> logLines = new ArrayList<String>();
    public static ArrayList<String> ads = new ArrayList<String>();
    public static boolean isEmpty = false;
    public static boolean siteEnabled = false;

    /**
     * Constructing clears all four lists and both flags; the instance holds no state, and the
     * context argument is not stored.
     */
    public AdData(Context context) {
        adIds.clear();
        videoUrls.clear();
        logLines.clear();
        ads.clear();
        isEmpty = false;
        siteEnabled = false;
    }
}
