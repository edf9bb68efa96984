/*
 * Bean codec and catch-all, since it accepts every class. Decoding creates the target through its
 * no-argument constructor, then walks from the class up to, but not including, Object. Each
 * declared field whose name appears in the JsonObject is set to the value decoded for that field's
 * generic type. Encoding walks the same hierarchy and gathers non-null instance field values, each
 * re-encoded through f.b, into a map sorted by field name.
 */
package com.alipay.a.a;

import com.cydator.json.JsonObject;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.TreeMap;

public final class g implements i, j {
    @Override
    public final boolean a(Class<?> type) {
        return true;
    }

    @Override
    public final Object a(Object target, Type type) {
        try {
            // Non-JsonObject input returns null so that e.a keeps looking.
            if (!target.getClass().equals(JsonObject.class)) {
                return null;
            } else {
                JsonObject jsonObject = (JsonObject)target;
                Class<?> clazz = (Class)type;
                // This needs an accessible no-argument constructor, and type must be a plain Class
                // rather than a parameterized type.
                Object ret = clazz.newInstance();

                while(!clazz.equals(Object.class)) {
                    Field[] fields = clazz.getDeclaredFields();
                    if (fields != null && fields.length > 0) {
                        for(int i = 0; i < fields.length; ++i) {
                            Field field = fields[i];
                            String fieldName = field.getName();
                            Type childType = field.getGenericType();
                            // Fields whose names are missing from the JSON keep whatever value the
                            // constructor gave them.
                            if (jsonObject.map.containsKey(fieldName)) {
                                field.setAccessible(true);
                                field.set(ret, e.a(jsonObject.get(fieldName), childType));
                            }
                        }
                    }

                    clazz = clazz.getSuperclass();
                }

                return ret;
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns, so the throw keyword here only ends the branch.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final Object a(Object target) {
        try {
            // A TreeMap keeps the output keys in name order, so fields x and a are written as a
            // and then x.
            Map<String, Object> map = new TreeMap();

            Class<?> clazz;
            // If a subclass and its superclass declare the same field name, the superclass value
            // is put later and replaces the subclass value in the map.
            for(clazz = target.getClass(); !clazz.equals(Object.class); clazz = clazz.getSuperclass()) {
                // getDeclaredFields also returns static fields; those belong to the class, not the bean.
                Field[] fields = clazz.getDeclaredFields();
                if (fields != null && fields.length > 0) {
                    for(int i = 0; i < fields.length; ++i) {
                        Field field = fields[i];
                        Object val = null;
                        // Skip the outer-instance reference of inner classes.
                        if (field != null && !"this$0".equals(field.getName()) && !Modifier.isStatic(field.getModifiers())) {
                            boolean isAccess = field.isAccessible();
                            field.setAccessible(true);
                            Object value = field.get(target);
                            // Fields holding null are left out of the map entirely.
                            if (value != null) {
                                field.setAccessible(isAccess);
                                val = f.b(value);
                            }
                        }

                        if (val != null) {
                            map.put(field.getName(), val);
                        }
                    }
                }
            }

            return map;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked reflection exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased at runtime, so the original checked exception propagates
        // unchanged.
        throw (T) thrown;
    }
}
