package com.zenmelin.wolf.common.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Static Gson wrapper with one shared Gson instance. Malformed JSON throws Gson's
 * JsonSyntaxException; null or empty input gives null.
 */
public class HSON {

    /**
     * Gson instances are thread-safe, so one instance serves all callers.
     */
    private static final Gson gson = new Gson();

    public static String toJson(Object src) {
        return gson.toJson(src);
    }

    public static <T> T parse(String json, Class<T> clazz) {
        // Numbers parsed into Object or Map values come back as Double.
        return gson.fromJson(json, clazz);
    }

    /**
     * The TypeToken keeps generic arguments, e.g. new TypeToken&lt;List&lt;Integer&gt;&gt;(){}.
     */
    public static <T> T fromJson(String json, TypeToken<T> typeToken) {
        return gson.fromJson(json, typeToken.getType());
    }

    /**
     * Same as fromJson.
     */
    public static <T> T parseByType(String json, TypeToken<T> typeToken) {
        return fromJson(json, typeToken);
    }
}
