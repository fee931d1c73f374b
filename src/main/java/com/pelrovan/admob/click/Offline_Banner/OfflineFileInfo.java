package com.pelrovan.admob.click.Offline_Banner;

import android.content.Context;
import android.content.SharedPreferences;

// how many times an offline banner has been shown, kept in "offline_banner" by its description
public class OfflineFileInfo {
    SharedPreferences preferences;
    String description;

    public OfflineFileInfo(Context context, String description) {
        preferences = context.getSharedPreferences("offline_banner", Context.MODE_PRIVATE);
        this.description = description;
    }

    public int getShowCount() {
        return preferences.getInt(description, 0);
    }

    public void increaseShowCount() {
        preferences.edit().putInt(description, getShowCount() + 1).apply();
    }
}
