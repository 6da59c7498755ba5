/*
 * Returns a random UUID that is made on the first call and read back from the device_info prefs on
 * every later call.
 */
package com.norsavan.book;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The id this installation sends to the server as UUID. It is made once and kept in its own
 * prefs file, so it stays the same from one start to the next.
 */
public class DeviceInfo {
    private final SharedPreferences store;

    public DeviceInfo(Context context) {
        store = context.getSharedPreferences("device_info", Context.MODE_PRIVATE);
    }

    public UUID getId() {
        String id = store.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply writes to disk in the background, but the in-memory prefs already hold the
            // value, so an immediate second call returns the same id.
            store.edit().putString("device_id", id).apply();
        }
        return UUID.fromString(id);
    }
}
