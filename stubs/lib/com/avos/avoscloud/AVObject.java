/*
 * Stand-in for LeanCloud's com.avos.avoscloud.AVObject (old LeanCloud Android SDK, not served by
 * any registry): only the members this app calls (LogRemote, LogRemoteUtil): put, getString,
 * getInt, getBoolean, getDate and saveInBackground(SaveCallback).
 */
package com.avos.avoscloud;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A row of a cloud class: fields kept by key. Saving keeps a copy of the fields in a static
 * in-memory store standing in for the LeanCloud backend and reports to the callback on the main
 * thread.
 */
public class AVObject {

    /** The "cloud": a copy of the fields of every save, in save order. */
    private static final List<Map<String, Object>> CLOUD = new ArrayList<>();

    private final Map<String, Object> fields = new HashMap<>();

    public synchronized void put(String key, Object value) {
        fields.put(key, value);
    }

    private synchronized Object get(String key) {
        return fields.get(key);
    }

    public String getString(String key) {
        Object value = get(key);
        return value instanceof String ? (String) value : null;
    }

    public int getInt(String key) {
        Object value = get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public boolean getBoolean(String key) {
        Object value = get(key);
        return value instanceof Boolean && (Boolean) value;
    }

    public java.util.Date getDate(String key) {
        Object value = get(key);
        return value instanceof java.util.Date ? (java.util.Date) value : null;
    }

    /** Saves a copy of the fields as they are now, then tells the callback on the main thread. */
    public void saveInBackground(final SaveCallback callback) {
        Map<String, Object> copy;
        synchronized (this) {
            copy = new HashMap<>(fields);
        }
        synchronized (CLOUD) {
            CLOUD.add(copy);
        }
        // Every save succeeds here. The real LeanCloud SDK uploads to its server and can pass an
        // AVException.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.done(null);
            }
        });
    }
}
