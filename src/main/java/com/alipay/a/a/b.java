/*
 * Collection support for both codec registries. Encoding iterates any Collection and re-encodes
 * each element through f.b into an ArrayList. Decoding first creates an empty collection of a
 * fitting concrete class. It then requires a parameterized target type and decodes each JsonArray
 * element to its first type argument through e.a.
 */
package com.alipay.a.a;

import com.cydator.json.JsonArray;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.TreeSet;

public final class b implements i, j {
    @Override
    public final boolean a(Class<?> type) {
        return Collection.class.isAssignableFrom(type);
    }

    @Override
    public final Object a(Object target) {
        ArrayList<Object> list = new ArrayList<Object>();
        Iterator<?> iter = ((Iterable<?>)target).iterator();

        while(iter.hasNext()) {
            Object item = iter.next();
            list.add(f.b(item));
        }

        return list;
    }

    @Override
    public final Object a(Object target, Type type) {
        // Returning null for input that is not a JsonArray lets e.a move on to the next registered
        // decoder.
        if (!target.getClass().equals(JsonArray.class)) {
            return null;
        } else {
            Class<?> clazz = com.alipay.a.b.a.a(type);
            JsonArray jsonArray = (JsonArray)target;
            Collection<Object> ret = a(clazz, type);
            if (type instanceof ParameterizedType) {
                ParameterizedType paramType = (ParameterizedType)type;
                // Only the first type argument is used, so for List<String> each element is
                // decoded as a String.
                Type childType = paramType.getActualTypeArguments()[0];

                for(int i = 0; i < jsonArray.length(); ++i) {
                    ret.add(e.a(jsonArray.get(i), childType));
                }

                return ret;
            } else {
                throw new IllegalArgumentException("Does not support the implement for generics.");
            }
        }
    }

    // Picks a concrete collection implementation for the requested collection type.
    private static Collection<Object> a(Class<?> type, Type genericParameterTypes) {
        Collection<Object> list;
        // Candidates are tested in order. Collection or Set picks HashSet first, SortedSet skips
        // to TreeSet, and List passes over all three sets and lands on ArrayList.
        if (type == AbstractCollection.class) {
            list = new ArrayList();
        } else if (type.isAssignableFrom(HashSet.class)) {
            list = new HashSet();
        } else if (type.isAssignableFrom(LinkedHashSet.class)) {
            list = new LinkedHashSet();
        } else if (type.isAssignableFrom(TreeSet.class)) {
            list = new TreeSet();
        } else if (type.isAssignableFrom(ArrayList.class)) {
            list = new ArrayList();
        } else if (type.isAssignableFrom(EnumSet.class)) {
            // EnumSet needs its element class, which comes from the first type argument when one
            // is present.
            Type itemType;
            if (genericParameterTypes instanceof ParameterizedType) {
                itemType = ((ParameterizedType)genericParameterTypes).getActualTypeArguments()[0];
            } else {
                itemType = Object.class;
            }

            list = EnumSet.noneOf((Class)itemType);
        } else {
            // Types not matched above are created through their no-argument constructor, and any
            // failure becomes an IllegalArgumentException.
            try {
                list = (Collection)type.newInstance();
            } catch (Exception ex) {
                throw new IllegalArgumentException("create instane error, class " + type.getName());
            }
        }

        return list;
    }
}
