/*
 * Holds one SharedPreferences file behind a lazily created singleton, with typed reads that have
 * fixed defaults and writes that commit immediately. createSimpleIo must run before any read or
 * write, because the preferences field stays null until then.
 */
package com.belbeto.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 的简单封装,使用前须先调用 createSimpleIo(在 MyApplication 中)
 */
public class QuickSimpleIO {

    private static QuickSimpleIO mInstance;
    private SharedPreferences mSharedPreferences;

    private QuickSimpleIO() {
    }

    public static QuickSimpleIO getInstance() {
        if (mInstance == null) {
            synchronized (QuickSimpleIO.class) {
                if (mInstance == null) {
                    mInstance = new QuickSimpleIO();
                }
            }
        }
        return mInstance;
    }

    /**
     * 打开名为 name 的 SharedPreferences
     */
    public void createSimpleIo(Context context, String name) {
        mSharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * @return 不存在时返回 null
     */
    public String getString(String key) {
        return mSharedPreferences.getString(key, null);
    }

    /**
     * @return 不存在时返回 0
     */
    public int getInt(String key) {
        return mSharedPreferences.getInt(key, 0);
    }

    /**
     * @return 不存在时返回 false
     */
    public boolean getBoolean(String key) {
        return mSharedPreferences.getBoolean(key, false);
    }

    public void setString(String key, String value) {
        // commit writes synchronously on the calling thread. Only setBoolean returns the success
        // flag; the other setters drop it.
        mSharedPreferences.edit().putString(key, value).commit();
    }

    public void setInt(String key, int value) {
        mSharedPreferences.edit().putInt(key, value).commit();
    }

    /**
     * @return 是否写入成功(commit 的结果)
     */
    public boolean setBoolean(String key, boolean value) {
        return mSharedPreferences.edit().putBoolean(key, value).commit();
    }

    public void remove(String key) {
        // Removing a missing key does nothing, and getters for a removed key return their
        // defaults.
        mSharedPreferences.edit().remove(key).commit();
    }
}
