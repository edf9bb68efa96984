/*
 * Parses JSON array text with org.json and converts the result to plain Java lists through
 * JsonObject.in. When written, it converts back through JsonObject.out.
 */
package com.cydator.json;

import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;

/** A JSON array as a list of values, in the same forms as JsonObject's. */
public class JsonArray {
    final List<Object> list;

    public JsonArray(String json) {
        try {
            // Malformed text surfaces as an unchecked IllegalArgumentException instead of the
            // checked JSONException.
            list = ((JsonArray) JsonObject.in(new JSONArray(json))).list;
        } catch (JSONException ex) {
            throw new IllegalArgumentException(ex.getMessage(), ex);
        }
    }

    /**
     * Keeps the given list itself, so later changes to it show through.
     */
    public JsonArray(List<Object> list) {
        this.list = list;
    }

    public int length() {
        return list.size();
    }

    public Object get(int index) {
        return list.get(index);
    }

    @Override
    public String toString() {
        return JsonObject.out(this).toString();
    }
}
