/*
 * Set decoder that e registers ahead of b, so Set targets are decoded here. Each element of a
 * JsonArray is decoded to the set's first type argument, or to Object for a raw Set, and added to
 * a HashSet.
 */
package com.alipay.a.a;

import com.cydator.json.JsonArray;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Set;

public final class k implements i {
    @Override
    public final boolean a(Class<?> type) {
        return Set.class.isAssignableFrom(type);
    }

    @Override
    public final Object a(Object target, Type type) {
        if (!target.getClass().equals(JsonArray.class)) {
            return null;
        } else {
            JsonArray jsonArray = (JsonArray)target;
            // Decoded elements that are equal collapse into one entry, so ["a","a"] decoded as
            // Set<String> gives a one-element set.
            HashSet<Object> ret = new HashSet();
            Type childType;
            if (type instanceof ParameterizedType) {
                childType = ((ParameterizedType)type).getActualTypeArguments()[0];
            } else {
                childType = Object.class;
            }

            for(int i = 0; i < jsonArray.length(); ++i) {
                ret.add(e.a(jsonArray.get(i), childType));
            }

            return ret;
        }
    }
}
