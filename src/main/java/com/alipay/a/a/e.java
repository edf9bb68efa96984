/*
 * Decoding entry point. Text is trimmed and parsed into a JsonArray or JsonObject according to its
 * outer brackets; any other text is passed on as the string itself. The parsed value goes to the
 * first registered decoder that accepts the target class and returns non-null. Decoders call back
 * into e.a for nested values.
 */
package com.alipay.a.a;

import com.cydator.json.JsonArray;
import com.cydator.json.JsonObject;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class e {
    public static List<i> a_4 = new ArrayList<i>();

    public static final <T> T a(Object target, Type type) {
        Class<?> clazz = com.alipay.a.b.a.a(type);
        Iterator<i> iterator = a_4.iterator();

        i decoder;
        Object ret;
        // Decoders are tried in list order, and one that accepts the class but returns null is
        // skipped. Null comes back when none succeed.
        do {
            do {
                if (!iterator.hasNext()) {
                    return null;
                }

                decoder = iterator.next();
            } while(!decoder.a(clazz));

            ret = decoder.a(target, type);
        } while(ret == null);

        return (T) ret;
    }

    public static final Object a(String jsonTxt, Type type) {
        // Null or empty text returns null without parsing.
        if (jsonTxt != null && jsonTxt.length() != 0) {
            jsonTxt = jsonTxt.trim();
            Object target;
            if (jsonTxt.startsWith("[") && jsonTxt.endsWith("]")) {
                target = new JsonArray(jsonTxt);
            } else {
                if (!jsonTxt.startsWith("{") || !jsonTxt.endsWith("}")) {
                    return a((Object) jsonTxt, type);
                }

                target = new JsonObject(jsonTxt);
            }

            return a(target, type);
        } else {
            return null;
        }
    }

    static {
        // Order matters. k comes before b, so Set targets are decoded by k, and g, which accepts
        // every class, must stay last.
        a_4.add(new l());
        a_4.add(new d());
        a_4.add(new c());
        a_4.add(new h());
        a_4.add(new k());
        a_4.add(new b());
        a_4.add(new a());
        a_4.add(new g());
    }
}
