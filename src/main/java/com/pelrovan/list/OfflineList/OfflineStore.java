/*
 * Reads the list that OfflineDataLoader saved into static parallel lists. Each line after the
 * first is one item, split on '|' into title, image, action type, action value and an optional
 * extra text. parseItems fills the item lists and sets empty, parseImages fills
 * AppData.imageNames, and reset runs both. The constructor has to run first to set the context
 * used to find the file.
 */
package com.pelrovan.list.OfflineList;

import android.content.Context;

import com.pelrovan.list.AppData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

public class OfflineStore {
    static Context context;
    public static ArrayList<String> titles = new ArrayList<String>();
    public static ArrayList<String> actionTypes = new ArrayList<String>();
    public static ArrayList<String> actionValues = new ArrayList<String>();
    public static ArrayList<String> extraTexts = new ArrayList<String>();
    public static ArrayList<String> items = new ArrayList<String>();
    /** The saved list came from the server without items. */
    public static Boolean empty = false;

    public OfflineStore(Context context) {
        OfflineStore.context = context;
    }

    /** The item lines of the list OfflineDataLoader saved, or null when none was saved. */
    static ArrayList<String> savedItems() {
        File saved = new File(context.getFilesDir(), "list_ad/offline.txt");
        if (!saved.exists())
            return null;
        ArrayList<String> lines = new ArrayList<String>();
        try {
            BufferedReader reader = new BufferedReader(new FileReader(saved));
            // The first line is not an item and is skipped.
            reader.readLine();
            for (String line; (line = reader.readLine()) != null; )
                lines.add(line);
            reader.close();
        } catch (Exception e) {
            // A read error keeps the lines read up to that point.
            e.printStackTrace();
        }
        return lines;
    }

    public static void parseItems() {
        titles.clear();
        actionTypes.clear();
        actionValues.clear();
        extraTexts.clear();
        items.clear();
        ArrayList<String> lines = savedItems();
        // empty is true only when a file exists but has no item lines; with no file it is false
        // and the lists stay cleared.
        empty = lines != null && lines.isEmpty();
        if (lines == null)
            return;
        for (String line : lines) {
            String[] fields = line.split("\\|", -1);
            items.add(line);
            titles.add(fields[0]);
            actionTypes.add(fields[2]);
            actionValues.add(fields[3]);
            extraTexts.add(fields.length > 4 ? fields[4] : "");
        }
    }

    public static void parseImages() {
        AppData.imageNames.clear();
        ArrayList<String> lines = savedItems();
        if (lines == null)
            return;
        for (String line : lines)
            AppData.imageNames.add(line.split("\\|", -1)[1]);
    }

    /** Reads the saved list again: OfflineDataLoader may have saved a newer one since. */
    public static void reset() {
        parseItems();
        parseImages();
    }
}
