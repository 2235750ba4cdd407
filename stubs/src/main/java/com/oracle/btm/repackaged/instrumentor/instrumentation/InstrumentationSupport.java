// Stand-in for the instrumentation engine: only what the project calls or implements; no weaving.
package com.oracle.btm.repackaged.instrumentor.instrumentation;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

/** Marks the argument arrays that hold sensitive values. */
public class InstrumentationSupport {
    private static final Set<Object[]> SENSITIVE = Collections.synchronizedSet(
            Collections.newSetFromMap(new IdentityHashMap<Object[], Boolean>()));

    public static Object[] toSensitive(Object[] array) {
        if (array != null) {
            SENSITIVE.add(array);
        }
        return array;
    }

    public static Object[] toSensitive(int size) {
        return toSensitive(new Object[size]);
    }

    public static boolean isSensitiveArray(Object[] array) {
        return array != null && SENSITIVE.contains(array);
    }
}
