/*
 * Reads and writes string values in the preference file named by MyApplication.sangYeSP. init must
 * run before getString or setString, because both go through the static context it stores.
 */
package com.dormelix.sangye.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dormelix.sangye.app.MyApplication;

/**
 * 读写 MyApplication.sangYeSP 这个偏好文件
 */
public class SharedPreferencesUtils {

    /**
     * Null until init is called; getPreferences dereferences it.
     */
    private static Context context;

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    private static SharedPreferences getPreferences() {
        return context.getSharedPreferences(MyApplication.sangYeSP, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static void setString(String key, String value) {
        // commit writes synchronously, so the value is on disk when this returns.
        getPreferences().edit().putString(key, value).commit();
    }

    /**
     * Uses the given context and file name instead of the stored context, so it can clear any
     * preference file, not only the sangYeSP one.
     */
    public static void clearPreference(Context context, String name) {
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
