/*
 * Process-wide static store for the online list: parallel lists of titles, action types and
 * values, image paths, image names and raw items, plus a visit flag. The constructor sets the
 * shared context, and init empties all six lists and clears the flag. OfflineStore.parseImages
 * also fills imageNames.
 */
package com.pelrovan.list;

import android.content.Context;

import java.util.ArrayList;

public class AppData {
    public static Context context;
    public static ArrayList<String> titles = new ArrayList<String>();
    public static ArrayList<String> actionTypes = new ArrayList<String>();
    public static ArrayList<String> actionValues = new ArrayList<String>();
    public static ArrayList<String> imagePaths = new ArrayList<String>();
    public static ArrayList<String> imageNames = new ArrayList<String>();
    public static ArrayList<String> items = new ArrayList<String>();
    public static Boolean visitEnabled = false;

    public AppData(Context context) {
        AppData.context = context;
    }

    public static void init() {
        titles.clear();
        actionTypes.clear();
        actionValues.clear();
        imagePaths.clear();
        imageNames.clear();
        items.clear();
        visitEnabled = false;
    }
}
