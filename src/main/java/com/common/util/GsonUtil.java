package com.common.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

public class GsonUtil {

    private static final Gson gson = new Gson();
    /** Keeps '<', '>', '=' and quotes as they are (no \\u escapes), for values stored or passed on as text. */
    private static final Gson gson2 = new GsonBuilder().disableHtmlEscaping().create();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static String toJson2(Object object) {
        return gson2.toJson(object);
    }

    /** Returns null for null or empty json. */
    public static <T> T fromJson(String json, Class<T> clazz) {
        if (json == null || json.isEmpty()) return null;
        return gson2.fromJson(json, clazz);
    }

    public static <T> T fromJsonType(String json, Type type) {
        if (json == null || json.isEmpty()) return null;
        return gson2.fromJson(json, type);
    }
}
