/*
 * Wraps one shared default Gson to turn JSON text into objects or lists, and objects back into
 * JSON. Instead of throwing, it returns null for empty or unparsable input and an empty string
 * when encoding fails.
 */
package com.lormevio.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * gson简单工具封装
 */
public class JsonUtil {

    /**
     * A single Gson with no custom date format serves every method, and Gson instances can be
     * shared across threads.
     */
    private static final Gson GSON = new Gson();

    private JsonUtil() {

    }

    /**
     * 将json字符串转化为Object
     */
    public static <T> T decode(String jsonString, Class<T> clazz) {
        // 使用普通的Gson，如果需要使用带日期格式的Gson则需要新建gson对象
        T obj = null;
        // Null or empty input skips parsing, so the caller gets null. Malformed JSON also leaves
        // obj null.
        if (!StringUtil.isNullOrEmpty(jsonString)) {
            try {
                obj = GSON.fromJson(jsonString, clazz);
            } catch (JsonSyntaxException e) {

            }
        }
        return obj;
    }

    /**
     * 将json字符串转化为Object
     */
    public static <T> T decode(String jsonString, Type typeOfT) {
        // 使用普通的Gson，如果需要使用带日期格式的Gson则需要新建gson对象
        T obj = null;
        if (!StringUtil.isNullOrEmpty(jsonString)) {
            try {
                obj = GSON.fromJson(jsonString, typeOfT);
            } catch (JsonSyntaxException e) {

            }
        }
        return obj;
    }
    
    /**
     * 将json转换为List
     */
    public static <T> List<T> decodeToList(String jsonString, Class<T> clazz) {
        List<T> list = null;
        // Any failure discards the whole list and returns null, such as text that is not a JSON
        // array or one element that does not fit clazz. The input "[]" gives an empty list.
        if (!StringUtil.isNullOrEmpty(jsonString)) {
            try {
                list = new ArrayList<T>();
                JsonArray array = new JsonParser().parse(jsonString).getAsJsonArray();
                for (JsonElement elem : array) {
                    list.add(GSON.fromJson(elem, clazz));
                }
            } catch (Exception e) {
                list = null;
            }
        }
        return list;
    }

    /**
     * 将对象转化为json
     */
    public static String encode(Object object) {
        String jsonString = "";
        try {
            // Gson writes a null object as the text null, so only an exception leaves the empty
            // string.
            jsonString = GSON.toJson(object);
        } catch (Exception e) {

        }
        return jsonString;
    }
}
