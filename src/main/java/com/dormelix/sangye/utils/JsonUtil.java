/*
 * Turns JSON text into maps of strings with fastjson and turns a map back into JSON text. Both
 * parse methods funnel through putAll, which keeps string values as they are and writes every
 * other non-null value back out as JSON text. The object parser returns an empty map on bad input,
 * while the array parser returns null.
 */
package com.dormelix.sangye.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * fastjson 解析工具：每个值都转成字符串，嵌套的对象和数组保留为 JSON 字符串
 */
public class JsonUtil {

    /**
     * Never returns null: blank input or a parse failure gives an empty map.
     */
    public static Map<String, String> parseKeyAndValueToMap(String json) {
        Map<String, String> map = new HashMap<>();
        if (CommonUtils.isEmpty(json)) {
            return map;
        }
        try {
            putAll(map, JSON.parseObject(json));
        } catch (JSONException | ClassCastException e) {
            return map;
        }
        return map;
    }

    public static ArrayList<Map<String, String>> parseKeyAndValueToMapList(String json) {
        if (CommonUtils.isEmpty(json)) {
            // Unlike the object parser, blank input yields null here, so callers must check for
            // null.
            return null;
        }
        JSONArray array;
        try {
            array = JSON.parseArray(json);
        } catch (JSONException e) {
            return null;
        }
        ArrayList<Map<String, String>> list = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            Map<String, String> map = new HashMap<>();
            // A JSON null element gives an empty map, because putAll returns at once on a null
            // object.
            putAll(map, array.getJSONObject(i));
            list.add(map);
        }
        return list;
    }

    public static String parseMapToJson(Map<String, String> map) {
        return JSON.toJSONString(map);
    }

    private static void putAll(Map<String, String> map, JSONObject object) {
        if (object == null) {
            return;
        }
        for (Map.Entry<String, Object> entry : object.entrySet()) {
            Object value = entry.getValue();
            // Example: {"a":"x","n":5,"o":{"b":1},"z":null} gives a to x, n to "5", o to the text
            // {"b":1}, and z to null.
            map.put(entry.getKey(), value == null ? null
                    : value instanceof String ? (String) value : JSON.toJSONString(value));
        }
    }
}
