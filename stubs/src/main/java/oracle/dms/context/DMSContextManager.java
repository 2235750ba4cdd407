// Stand-in for the diagnostics service's context manager: holds each thread's active execution context.
package oracle.dms.context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DMSContextManager {
    private static final ThreadLocal<ExecutionContext> ACTIVE = new ThreadLocal<ExecutionContext>();
    private static final Map<String, Integer> KEY_ATTRIBUTES = new ConcurrentHashMap<String, Integer>();

    public static ExecutionContext getActiveContext() {
        return ACTIVE.get();
    }

    public static void setActiveContext(ExecutionContext context) {
        ACTIVE.set(context);
    }

    public static void setKeyAttribute(String name, int flags) {
        KEY_ATTRIBUTES.put(name, flags);
    }
}
