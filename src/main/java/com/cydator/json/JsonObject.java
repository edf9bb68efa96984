/*
 * Bridges org.json's tree and plain Java collections in both directions. in recursively walks a
 * parsed JSONObject or JSONArray into JsonObject or JsonArray, backed by a LinkedHashMap or an
 * ArrayList. out walks those, or any Map or Collection, back into org.json. Parsing text, quoting
 * and toString all go through org.json, so escaping and number formatting follow its rules.
 * JsonArray shares these two package-private helpers.
 */
package com.cydator.json;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object as a map of values: nested objects are JsonObject, nested arrays JsonArray, JSON
 * null is org.json's JSONObject.NULL. Parsing and writing are handed on to the platform's org.json.
 */
public class JsonObject {
    public Map<String, Object> map;

    public JsonObject(String json) {
        try {
            // in always returns a JsonObject for a JSONObject, so the cast holds; malformed text
            // becomes an IllegalArgumentException.
            map = ((JsonObject) in(new JSONObject(json))).map;
        } catch (JSONException ex) {
            throw new IllegalArgumentException(ex.getMessage(), ex);
        }
    }

    public JsonObject(Map<String, Object> map) {
        this.map = map;
    }

    public Object get(String key) {
        return map.get(key);
    }

    /**
     * Wraps the text in double quotes with JSON escaping, so the text a"b becomes "a\"b".
     */
    public static String quote(String text) {
        return JSONObject.quote(text);
    }

    @Override
    public String toString() {
        return out(this).toString();
    }

    // org.json values to this package's: JSONObject to JsonObject, JSONArray to JsonArray.
    static Object in(Object value) {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            // The LinkedHashMap keeps keys in the order in which org.json iterates them.
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // opt returns the stored value as is, so JSON null stays JSONObject.NULL rather
                // than becoming Java null.
                map.put(key, in(object.opt(key)));
            }
            return new JsonObject(map);
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); ++i) {
                list.add(in(array.opt(i)));
            }
            return new JsonArray(list);
        }
        // Strings, numbers, booleans and JSONObject.NULL pass through unchanged.
        return value;
    }

    // This package's values, maps and collections to org.json's; plain values are left to it.
    static Object out(Object value) {
        if (value instanceof JsonObject) {
            // Unwrapped first, so the Map and Collection branches below handle both this package's
            // types and plain ones.
            value = ((JsonObject) value).map;
        } else if (value instanceof JsonArray) {
            value = ((JsonArray) value).list;
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Keys are turned into strings with String.valueOf, so a key of 1 becomes "1" and
                // a null key becomes "null".
                map.put(String.valueOf(entry.getKey()), out(entry.getValue()));
            }
            return new JSONObject(map);
        } else if (value instanceof Collection) {
            List<Object> list = new ArrayList<Object>();
            for (Object item : (Collection<?>) value) {
                list.add(out(item));
            }
            return new JSONArray(list);
        }
        // Any other value is handed to org.json as it is.
        return value;
    }
}
