/*
 * Turns the free-form ext map into a JSON string and back through the HSON helper; the TypeToken
 * makes the parsed value come back as a HashMap<String, Object>.
 */
package com.zenmelin.lrs.Manager.im.db.entity;

import com.google.gson.reflect.TypeToken;
import com.zenmelin.wolf.common.util.HSON;

import java.util.HashMap;

public class ExtConverter {

    public String toJson(HashMap<String, Object> value) {
        return HSON.toJson(value);
    }

    public HashMap<String, Object> fromJson(String value) {
        return HSON.fromJson(value, new TypeToken<HashMap<String, Object>>(){});
    }
}
