/*
 * Encoding entry point. b reduces an object to plain values by asking each registered encoder in
 * order, and encoders call b again for nested values. a then writes the result as JSON text:
 * values accepted by com.alipay.a.b.a.a are quoted, lists become a JsonArray and maps a
 * JsonObject.
 */
package com.alipay.a.a;

import com.cydator.json.JsonArray;
import com.cydator.json.JsonObject;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class f {
    private static List<j> a_4 = new ArrayList<j>();

    public static String a(Object target) {
        if (target == null) {
            return null;
        } else {
            Object serializable = b(target);
            // When com.alipay.a.b.a.a accepts the encoded value's class, its toString form is
            // written as a quoted JSON string.
            if (com.alipay.a.b.a.a(serializable.getClass())) {
                return JsonObject.quote(serializable.toString());
            } else {
                if (Collection.class.isAssignableFrom(serializable.getClass())) {
                    // The cast to List holds for the shown array and collection encoders, which
                    // both return an ArrayList.
                    List<Object> list = (List)serializable;
                    JsonArray jsonArray = new JsonArray(list);
                    return jsonArray.toString();
                } else if (Map.class.isAssignableFrom(serializable.getClass())) {
                    Map<String, Object> map = (Map)serializable;
                    JsonObject jsonObject = new JsonObject(map);
                    return jsonObject.toString();
                } else {
                    throw new IllegalArgumentException("Unsupported Class : " + serializable.getClass());
                }
            }
        }
    }

    public static Object b(Object target) {
        if (target == null) {
            return null;
        } else {
            Iterator<j> iterator = a_4.iterator();

            j encoder;
            Object ret;
            // Unlike e.a, running out of encoders here throws instead of returning null.
            do {
                do {
                    if (!iterator.hasNext()) {
                        throw new IllegalArgumentException("Unsupported Class : " + target.getClass());
                    }

                    encoder = iterator.next();
                } while(!encoder.a(target.getClass()));

                ret = encoder.a(target);
            } while(ret == null);

            return ret;
        }
    }

    static {
        // Same order as the decoder list but without k. g accepts any class, so it must remain
        // last as the fallback.
        a_4.add(new l());
        a_4.add(new d());
        a_4.add(new c());
        a_4.add(new h());
        a_4.add(new b());
        a_4.add(new a());
        a_4.add(new g());
    }
}
