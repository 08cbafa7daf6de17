/*
 * Stand-in for LeanCloud's com.avos.avoscloud.AVObject (old LeanCloud Android SDK, not served by
 * any registry): only the members this app calls (LogRemote, LogRemoteUtil): put, getString,
 * getInt, getBoolean, getDate, saveInBackground(SaveCallback); plus the objectId/createdAt/
 * updatedAt getters and getSavedObjects() to read back what the in-memory "cloud" holds.
 */
package com.avos.avoscloud;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A row of a cloud class: fields kept by key. Saving keeps a copy of the fields in a static
 * in-memory store standing in for the LeanCloud backend, assigns objectId and createdAt on the
 * first save (updatedAt on every save), and reports to the callback on the main thread.
 */
public class AVObject {

    /** The "cloud": snapshots of every saved object, by objectId, in first-save order. */
    private static final Map<String, AVObject> CLOUD = new java.util.LinkedHashMap<>();

    private final String className;
    private final Map<String, Object> fields = new HashMap<>();
    private String objectId;
    private Date createdAt;
    private Date updatedAt;

    /** For subclasses: the class name comes from their {@link AVClassName} annotation. */
    public AVObject() {
        AVClassName annotation = getClass().getAnnotation(AVClassName.class);
        this.className = annotation != null ? annotation.value() : null;
    }

    public AVObject(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    public String getObjectId() {
        return objectId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void put(String key, Object value) {
        if (key == null || key.isEmpty()) {
            throw new IllegalArgumentException("key must not be empty");
        }
        synchronized (fields) {
            fields.put(key, value);
        }
    }

    public Object get(String key) {
        synchronized (fields) {
            return fields.get(key);
        }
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

    public Date getDate(String key) {
        Object value = get(key);
        return value instanceof Date ? (Date) value : null;
    }

    /**
     * Saves the object (a copy of its fields as they are now) and tells the callback on the main
     * thread: done(null) on success, done(AVException) when the object has no class name.
     */
    public void saveInBackground(final SaveCallback callback) {
        AVException error = null;
        if (className == null || className.isEmpty()) {
            error = new AVException(AVException.INVALID_CLASS_NAME, "invalid class name");
        } else {
            store();
        }
        if (callback == null) {
            return;
        }
        final AVException result = error;
        Runnable report = new Runnable() {
            @Override
            public void run() {
                callback.done(result);
            }
        };
        Looper main = Looper.getMainLooper();
        if (main != null) {
            new Handler(main).post(report);
        } else {
            report.run();
        }
    }

    private void store() {
        Date now = new Date();
        AVObject snapshot;
        synchronized (CLOUD) {
            if (objectId == null) {
                objectId = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
                createdAt = now;
            }
            updatedAt = now;
            snapshot = new AVObject(className);
            synchronized (fields) {
                snapshot.fields.putAll(fields);
            }
            snapshot.objectId = objectId;
            snapshot.createdAt = createdAt;
            snapshot.updatedAt = updatedAt;
            CLOUD.put(objectId, snapshot);
        }
    }

    /**
     * What the stand-in cloud holds: one copy per saved object, as of its last save, in the order
     * the objects were first saved.
     */
    public static List<AVObject> getSavedObjects() {
        synchronized (CLOUD) {
            return Collections.unmodifiableList(new ArrayList<>(CLOUD.values()));
        }
    }
}
