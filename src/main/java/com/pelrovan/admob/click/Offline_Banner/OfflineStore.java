/*
 * Holds the saved offline banners as ten parallel static lists, one per '|' field, so index i in
 * every list describes the same banner line. loadSaved fills the nine text fields and loadImages
 * fills urls, and each one reads the file anew. Calling both one after the other, as
 * OfflineDownloadTask does, keeps all ten lists the same length. The constructor has to run first
 * to set the shared context used to find the file.
 */
package com.pelrovan.admob.click.Offline_Banner;

import android.content.Context;

import com.pelrovan.com.pelrovan.gen.AppConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

// the saved banner list: one line per banner,
// description|action|value|url|type|startDate|endDate|priority|count|title
public class OfflineStore {
    static final String listFile = "banners.txt";
    static Context context;
    /**
     * These lists are static and shared across the process, so every reader sees the result of the
     * latest load.
     */
    public static List<String> descriptions = new ArrayList<String>();
    public static List<String> actions = new ArrayList<String>();
    public static List<String> values = new ArrayList<String>();
    public static List<String> urls = new ArrayList<String>();
    public static List<String> types = new ArrayList<String>();
    public static List<String> startDates = new ArrayList<String>();
    public static List<String> endDates = new ArrayList<String>();
    public static List<String> priorities = new ArrayList<String>();
    public static List<String> counts = new ArrayList<String>();
    public static List<String> titles = new ArrayList<String>();

    public OfflineStore(Context context) {
        OfflineStore.context = context;
    }

    // the text fields of each saved banner
    public static void loadSaved() {
        // Clearing first makes a reload replace the lists rather than append to them; urls is left
        // to loadImages.
        descriptions.clear();
        actions.clear();
        values.clear();
        types.clear();
        startDates.clear();
        endDates.clear();
        priorities.clear();
        counts.clear();
        titles.clear();
        // Each line needs at least ten fields. A shorter one throws out of loadSaved, because only
        // readLines catches errors, and leaves the lists partly filled.
        for (String[] fields : readLines()) {
            descriptions.add(fields[0]);
            actions.add(fields[1]);
            values.add(fields[2]);
            types.add(fields[4]);
            startDates.add(fields[5]);
            endDates.add(fields[6]);
            priorities.add(fields[7]);
            counts.add(fields[8]);
            titles.add(fields[9]);
        }
    }

    // the image address of each saved banner
    public static void loadImages() {
        urls.clear();
        for (String[] fields : readLines())
            urls.add(fields[3]);
    }

    /**
     * Returns the non-blank lines of banners.txt, each split on '|' with trailing empty fields
     * kept. For example, "d|a|v|u|t|s|e|p|c|" gives ten fields with an empty title. A missing file
     * or a read error returns whatever was read so far, possibly nothing.
     */
    private static List<String[]> readLines() {
        List<String[]> lines = new ArrayList<String[]>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(
                    new File(context.getFilesDir() + AppConfig.offlineDir, listFile)), "UTF-8"));
            for (String line; (line = reader.readLine()) != null; )
                if (!line.trim().isEmpty())
                    lines.add(line.split("\\|", -1));
            reader.close();
        } catch (Exception e) {
        }
        return lines;
    }
}
