/*
 * Keeps hooks per method in a static map; call runs them in order and returns as soon as one sets
 * a result, otherwise it invokes the method by reflection.
 */
package top.canyie.pine;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Pine, an ART method-hooking library: its native part, which reroutes a method's
 * calls inside the Android runtime, can't run on the JVM. It keeps the hooks it is given; call()
 * runs one call of a method as the hooked runtime would (its hooks first, then the original unless
 * a hook set the result), and c() calls the original by reflection.
 */
public final class Pine {
    private static final Map<Member, List<MethodHook>> hooks = new ConcurrentHashMap<>();

    private Pine() {
    }

    /** One call of a hooked method: the method g, this b (null if static), the arguments c. */
    public static final class b {
        public Member g;
        public Object b;
        public Object[] c;
        private Object result;
        private boolean resultSet;

        /** Sets the call's result; the original then doesn't run. */
        public void a(Object result) {
            this.result = result;
            resultSet = true;
        }
    }

    /** Runs before each call of the method it hooks. */
    public abstract static class MethodHook {
        public abstract void beforeCall(b frame) throws Throwable;
    }

    public static void hook(Member method, MethodHook hook) {
        hooks.computeIfAbsent(method, m -> new CopyOnWriteArrayList<>()).add(hook);
    }

    /** Calls method on thisObject with args through its hooks. */
    public static Object call(Member method, Object thisObject, Object... args) throws Throwable {
        b frame = new b();
        frame.g = method;
        frame.b = thisObject;
        frame.c = args;
        for (MethodHook hook : hooks.getOrDefault(method, List.of())) {
            hook.beforeCall(frame);
            if (frame.resultSet) {
                return frame.result;
            }
        }
        return c(method, thisObject, args);
    }

    /** Calls the original method. */
    public static Object c(Member method, Object thisObject, Object[] args)
            throws IllegalAccessException, InvocationTargetException {
        Method original = (Method) method;
        original.setAccessible(true);
        return original.invoke(thisObject, args);
    }
}
