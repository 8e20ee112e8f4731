/*
 * Stores and reads single string values in one private SharedPreferences file named
 * "TrineaAndroidCommon"; all three methods use that same file.
 */
package com.quavoto.update;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper
{

    public static boolean saveString(Context ctx, String key, String value)
    {
        SharedPreferences.Editor editor = ctx.getSharedPreferences("TrineaAndroidCommon", 0).edit();
        editor.putString(key, value);
        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }

    public static String getString(Context ctx, String key)
    {
        // Returns null when the key is absent.
        return getStringOrDefault(ctx, key, null);
    }

    public static String getStringOrDefault(Context ctx, String key, String def)
    {
        SharedPreferences prefs = ctx.getSharedPreferences("TrineaAndroidCommon", 0);
        return prefs.getString(key, def);
    }

}
