/*
 * Resolves resource ids by name at runtime against the package given to init, and keeps a
 * main-thread Handler and a lazily loaded main font. Styleable ids and arrays, which the name
 * lookup may not find, are read by reflection from the R class in rPackageName. init must run
 * first, because every lookup reads the static resources it sets.
 */
package com.zenmelin.lrs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.content.res.ResourcesCompat;

import com.zenmelin.wolf.common.util.Logger;

import java.lang.reflect.Field;

public class ResourceHelper {

    private static String packageName; // 宿主App的包名
    private static String rPackageName; // 资源映射包名
    private static Resources resources;

    private static Handler mainHandler;
    private static Typeface mainFont;

    @SuppressLint("StaticFieldLeak") private static Context appContext;

    public static void init(@NonNull Context app, String packageName) {
        appContext = app.getApplicationContext();
        resources = app.getApplicationContext().getResources();
        ResourceHelper.packageName = packageName;
        ResourceHelper.rPackageName = "com.zenmelin.lrs";
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * getIdentifier returns 0 when no resource of that name and type exists, so callers receive 0
     * rather than an error.
     */
    public static int getLayoutId(String name) {
        return resources.getIdentifier(name, "layout", packageName);
    }

    public static int getDrawableId(String name) {
        return resources.getIdentifier(name, "drawable", packageName);
    }

    public static int getColorId(String name) {
        return resources.getIdentifier(name, "color", packageName);
    }

    public static int getStringId(String name) {
        return resources.getIdentifier(name, "string", packageName);
    }

    public static int getViewId(String name) {
        return resources.getIdentifier(name, "id", packageName);
    }

    public static int getStyleId(String name) {
        return resources.getIdentifier(name, "style", packageName);
    }

    public static int getDimenId(String name) {
        return resources.getIdentifier(name, "dimen", packageName);
    }

    public static int getAnimId(String name) {
        return resources.getIdentifier(name, "anim", packageName);
    }

    public static int getRawId(String name) {
        return resources.getIdentifier(name, "raw", packageName);
    }

    public static int getFontId(String name) {
        return resources.getIdentifier(name, "font", packageName);
    }

    public static int getStyleableId(String name) {
        int id = resources.getIdentifier(name, "styleable", packageName);
        // When the name lookup gives 0, the id comes from the static int field of the same name in
        // R$styleable; any failure there yields 0.
        if (id == 0) {
            id = getStyleableFieldId(name);
        }
        return id;
    }

    public static int[] getStyleableArray(String name) {
        return findStyleableArray(name,  "styleable", rPackageName);
    }

    private static int getStyleableFieldId(String fieldName) {
        int id = 0;
        try {
            // Uses rPackageName, which init fixes to this app's own package, not the packageName
            // passed to init.
            Field f = Class.forName(rPackageName + ".R$styleable")
                    .getDeclaredField(fieldName);
            id = (int) f.get(null);
        } catch (Throwable ignored) {
        }
        return id;
    }

    private static int[] findStyleableArray(String name, String type, String packageName) {
        Class<?> source;
        try {
            source = Class.forName(packageName + ".R");
            Class<?>[] cls = source.getClasses();
            source = null;
            // Picks the first nested class of R whose binary name, after the '$', equals type. For
            // example, "com.zenmelin.lrs.R$styleable" splits into the R name and "styleable".
            for (Class<?> c : cls) {
                String className = c.getName();
                String[] splits = className.split("\\$");
                if (splits.length >= 2 && splits[1].equals(type)) {
                    source = c;
                    break;
                }
            }
            if (source != null) {
                Field field = source.getField(name);
                // The field is static, so the object passed to get is ignored.
                Object result = field.get(name);
                return (int[]) result;
            }
        } catch (Exception e) {
            Logger.debug(e);
        }
        // Any failure is logged and gives null, so callers must handle a null array.
        return null;
    }

    public static void post(Runnable runnable) {
        // Runnables posted before init are dropped.
        if (mainHandler != null) mainHandler.post(runnable);
    }

    public static String getString(String keyName) {
        // Resources.getString throws Resources.NotFoundException when the name resolves to 0.
        return resources.getString(getStringId(keyName));
    }

    public static Typeface getFont() {
        // The font is loaded on first use and cached; the first call needs init to have run.
        if (mainFont == null) {
            mainFont = ResourcesCompat.getFont(appContext, getFontId("main_font"));
        }
        return mainFont;
    }

    public static String getStringByFlag(boolean flag, String camp, String str) {
        // Chooses between two string resource names by flag: true returns the string named camp,
        // false the one named str.
        if (flag) return ResourceHelper.getString(camp);
        else return ResourceHelper.getString(str);
    }
}
