package example;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.objectweb.asm.Type;

import com.oracle.btm.repackaged.instrumentor.instrumentation.DiagnosticMonitor;
import com.oracle.btm.repackaged.instrumentor.instrumentation.JoinPoint;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;
import com.oracle.btm.repackaged.instrumentor.instrumentation.MonitorLocalHolder;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMInstrumentationSupport;

/**
 * Plays the code the engine weaves into a class: one monitor per woven class and action, a join
 * point per woven method or call site, and for each call a LocalHolder handed to the support hooks.
 */
final class Woven {

    interface Call {
        Object run() throws Throwable;
    }

    private static final Map<String, DiagnosticMonitor> monitors = new HashMap<String, DiagnosticMonitor>();

    private Woven() {
    }

    /** The join point of a method's execution: args[0] of the holder is the object it runs on. */
    static JoinPoint execution(Method method) {
        Class<?> cls = method.getDeclaringClass();
        return BTMInstrumentationSupport.createJoinPoint(cls, cls.getSimpleName() + ".java", cls.getName(),
                method.getName(), Type.getMethodDescriptor(method), 0, null,
                java.lang.reflect.Modifier.isStatic(method.getModifiers()));
    }

    /**
     * The join point of the execution of a host method given by its parts (the host's stand-in
     * need not declare it): args[0] of the holder is the object it runs on.
     */
    static JoinPoint execution(Class<?> host, String name, Class<?> ret, Class<?>... parameterTypes) {
        Type[] types = new Type[parameterTypes.length];
        for (int i = 0; i < types.length; i++) {
            types[i] = Type.getType(parameterTypes[i]);
        }
        return BTMInstrumentationSupport.createJoinPoint(host, host.getSimpleName() + ".java", host.getName(), name,
                Type.getMethodDescriptor(Type.getType(ret), types), 0, null, false);
    }

    /** The join point of a call made in a woven method: args[0] of the holder is the call's target. */
    static JoinPoint call(Method caller, Class<?> callee, String name, Class<?>... parameterTypes) throws NoSuchMethodException {
        Class<?> cls = caller.getDeclaringClass();
        Method method = callee.getMethod(name, parameterTypes);
        return BTMInstrumentationSupport.createJoinPoint(cls, cls.getSimpleName() + ".java", callee.getName(), name,
                Type.getMethodDescriptor(method), 0, cls.getName(), caller.getName(), Type.getMethodDescriptor(caller),
                null, false);
    }

    /** Around advice: preProcess, the join point itself, then postProcess with its result or throwable. */
    static Object around(String action, JoinPoint jp, Class<?> woven, Object target, Object[] params, Call call)
            throws Throwable {
        LocalHolder holder = holder(action, jp, woven, target, params);
        BTMInstrumentationSupport.preProcess(holder);
        try {
            holder.ret = call.run();
            return holder.ret;
        } catch (Throwable t) {
            holder.th = t;
            throw t;
        } finally {
            BTMInstrumentationSupport.postProcess(holder);
        }
    }

    /** Before or after advice of a stateless action, after the join point has run where it is after advice. */
    static void process(String action, JoinPoint jp, Class<?> woven, Object target, Object[] params, Object ret)
            throws Throwable {
        process(action, jp, woven, target, params, ret, null);
    }

    /** After advice of a join point that ended with a throwable. */
    static void process(String action, JoinPoint jp, Class<?> woven, Object target, Object[] params, Object ret,
            Throwable th) throws Throwable {
        LocalHolder holder = holder(action, jp, woven, target, params);
        holder.ret = ret;
        holder.th = th;
        BTMInstrumentationSupport.process(holder);
    }

    private static LocalHolder holder(String action, JoinPoint jp, Class<?> woven, Object target, Object[] params) {
        MonitorLocalHolder monitorHolder = new MonitorLocalHolder();
        monitorHolder.monitor = monitor(woven, action);
        LocalHolder holder = new LocalHolder();
        holder.jp = jp;
        holder.monitorHolder = new MonitorLocalHolder[] {monitorHolder};
        Object[] args = new Object[params.length + (jp.isStatic() ? 0 : 1)];
        if (!jp.isStatic()) {
            args[0] = target;
        }
        System.arraycopy(params, 0, args, args.length - params.length, params.length);
        holder.args = args;
        return holder;
    }

    private static synchronized DiagnosticMonitor monitor(Class<?> woven, String action) {
        String key = woven.getName() + ' ' + action;
        DiagnosticMonitor monitor = monitors.get(key);
        if (monitor == null) {
            monitor = BTMInstrumentationSupport.getMonitor(woven, action);
            monitors.put(key, monitor);
        }
        return monitor;
    }
}
