/*
 * Advice that hands intercepted join points to a delegate object whose class is loaded through the
 * bootstrap URL class loader. The delegate's class and method come from the aspect context
 * parameters. excludeCall puts a per-thread marker around a call. While it is set, invokeAspect
 * and nested excludeCall calls just proceed, so calls made inside an excluded call are not
 * delegated. Delegate instances are held in a static map shared by every aspect instance.
 */
package com.raldevik.nanoagent.bootstrap.aspects;

import com.raldevik.nanoagent.bootstrap.BootstrapUrlClassLoader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLClassLoader;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.codehaus.aspectwerkz.AspectContext;
import org.codehaus.aspectwerkz.joinpoint.JoinPoint;

public final class BootstrapAspect
{
	private String m_methodName;

	private String m_className;

	/**
	 * Keyed by class name only, so aspects naming the same class share one delegate instance.
	 */
	private static Map classCache = new ConcurrentHashMap();

	private static final String METHOD_NAME = "methodName";

	private static final String CLASS_NAME = "className";

	/**
	 * Inheritable, so threads started during an excluded call begin with the marker already set.
	 */
	public static final ThreadLocal callExclusionThreadLocal = new InheritableThreadLocal();

	public BootstrapAspect(AspectContext ctx) {
		m_methodName = ctx.getParameter(METHOD_NAME); 
		m_className = ctx.getParameter(CLASS_NAME);
	}

	/**
	 * An IllegalStateException from obtaining the loader is printed and the original call proceeds
	 * unchanged. What the delegate throws, the call's own exceptions included, is thrown on.
	 */
	public Object invokeAspect(JoinPoint joinPoint) throws Throwable {
		if (isCallExcluded()) {
			return joinPoint.proceed();
		}
		URLClassLoader bootstrapClassLoader;
		try {
			bootstrapClassLoader = BootstrapUrlClassLoader.getInstance();
		} catch (IllegalStateException e) {
			System.err.println(e.getMessage());
			return joinPoint.proceed();
		}
		return actualInvoke(m_className, m_methodName, bootstrapClassLoader, joinPoint);
	}

	public Object excludeCall(JoinPoint joinPoint) throws Throwable {
		if (isCallExcluded()) {
			return joinPoint.proceed();
		}
		// Only the outermost excludeCall gets here, because nested ones return at the check above.
		// So resetting to null in finally cannot clear an enclosing call's marker, and a thrown
		// exception still clears it.
		callExclusionThreadLocal.set("CALL_EXCLUDED");
		try {
			return joinPoint.proceed();
		} finally {
			callExclusionThreadLocal.set(null);
		}
	}

	private Object actualInvoke(String className, String methodName, URLClassLoader bootstrapClassLoader, JoinPoint joinPoint) throws ClassNotFoundException, InstantiationException, IllegalAccessException, NoSuchMethodException, Throwable {
		// Each class name is instantiated on first use and the stored instance is reused
		// afterwards. The method is still looked up on every call.
		Object obj = classCache.get(className);
		Method method;
		if (obj == null) {
			// The class is not initialized here; newInstance initializes it and needs an
			// accessible no-argument constructor.
			Class c = Class.forName(className, false, bootstrapClassLoader);
			obj = c.newInstance();
			method = c.getMethod(methodName, new Class[] { JoinPoint.class });
			// This is put without a check, so concurrent first calls can each create an instance,
			// and the last one stored is kept.
			classCache.put(className, obj);
		} else {
			Class c = obj.getClass();
			method = c.getMethod(methodName, new Class[] { JoinPoint.class });
		}
		Object[] params = new Object[] { joinPoint };
		try {
			return method.invoke(obj, params);
		} catch (InvocationTargetException ite) {
			// rethrow the innermost cause
			Throwable t = ite;
			while (t instanceof InvocationTargetException) {
				t = ((InvocationTargetException)t).getCause();
			}
			throw t;
		}
	}

	protected boolean isCallExcluded() {
		return (callExclusionThreadLocal.get() != null);
	}
}
