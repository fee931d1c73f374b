/*
 * Returns an id for this install: a random UUID made on the first call and stored in the
 * pelrovan_device preferences, then returned unchanged on every later call.
 */
package com.pelrovan.com.pelrovan.gen;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** An id of this device for the ad server, made once and kept. */
public class DeviceIdentifier {
    Context context;

    public DeviceIdentifier(Context context) {
        this.context = context;
    }

    public String getDeviceId() {
        SharedPreferences preferences = context.getSharedPreferences("pelrovan_device", Context.MODE_PRIVATE);
        String id = preferences.getString("device_id", null);
        // apply writes to disk in the background, but the in-memory preferences hold the new id at
        // once, so later calls in the process read it back.
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("device_id", id).apply();
        }
        return id;
    }
}
