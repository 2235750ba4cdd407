/*
 * Obtains a TraceAccess by reflectively calling a static no-argument getTrace method on a fixed
 * implementation class. It tries twice: first through the loader that loaded this class, then
 * through the bootstrap URL class loader. The loop stops at the first success. If that loader
 * cannot be created, or both attempts fail, it prints to stderr and returns null.
 */
package com.raldevik.nanoagent.bootstrap;

import java.lang.reflect.Method;
import java.net.URLClassLoader;

public final class TraceHelper
{

	private TraceHelper() 
	{}

	public static TraceAccess getTraceAccess() {
		String className = "com.raldevik.nanoagent.utils.TraceImpl";
		Class c;
		String methodName = "getTrace";
		Class[] paramTypes = new Class[0];
		TraceAccess traceAccess = null;
		String message_InitalClassLoaderFailed = null;
		// first attempt uses the current class loader, the second the bootstrap URL class loader
		for (int i = 0; i < 2; i++) {
			try {
				if (i == 0) {
					c = Class.forName(className);
				} else { 
					URLClassLoader bootstrapClassLoader = null;
					try {
						bootstrapClassLoader = BootstrapUrlClassLoader.getInstance();
					} catch (Throwable t) {
						System.err.println("NanoAgent Initialization Failed: Bootstrap URL class loader could not be initialized - " + t.getMessage());
						// Reached only after the first attempt has failed, so traceAccess is still
						// null here.
						return traceAccess;
					}
					c = Class.forName(className, true, bootstrapClassLoader);
				}
				Method method = c.getMethod(methodName, paramTypes);
				// The receiver is null because getTrace is static. A result that is not a
				// TraceAccess throws ClassCastException, which the catch handles like any other
				// failure.
				traceAccess = (TraceAccess) method.invoke(null, (Object[]) null);
				break;
			} catch (Throwable t) {
				if (i == 0) {
					// Keeps the first failure's message so that a second failure can report both;
					// it may be null.
					message_InitalClassLoaderFailed = t.getMessage();
				} else {
					System.err.println("NanoAgent Initialization Failed: could not instantiate trace support");
					System.err.println("NanoAgent: instantiation from the current classloader (" + TraceHelper.class.getClassLoader() + ") failed with: " + message_InitalClassLoaderFailed);
					System.err.println("NanoAgent: instantiation from the observer classloader failed with: " + t.getMessage());
				}
			}
		}
		return traceAccess;
	}
}
