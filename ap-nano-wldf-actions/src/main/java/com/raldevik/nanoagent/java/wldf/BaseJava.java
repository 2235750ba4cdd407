/*
 * Base for around-advice actions that report a Java method invocation to an InvocationHandler.
 * preProcess asks the subclass to build an InvocationInfo, passes it to handleRequest and stores
 * it in state.context. postProcess later reads it back from there and reports either the thrown
 * fault or the return value, so both calls must receive the same BTMActionState. Subclasses supply
 * the handler and the info. getBtmMethodName turns a business-interface method into a stable name
 * and keeps it in a static cache.
 */
package com.raldevik.nanoagent.java.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMAroundAction;
import com.raldevik.nanoagent.java.bootstrap.JavaUtils;
import com.raldevik.nanoagent.java.bootstrap.WeakReferencedKeyCache;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class BaseJava extends BTMAroundAction {
	/**
	 * May return null; both hooks then log a severe message and do nothing.
	 */
	protected abstract InvocationHandler getHandler();
	/**
	 * Subclasses such as RmiLogging.LogCall call this instead of getHandler; by default it returns
	 * the same handler.
	 */
	protected InvocationHandler getInvocationHandler( ) { return getHandler(); };
	/**
	 * Returning null or throwing makes preProcess skip the request, so postProcess reports nothing
	 * for that call either.
	 */
	protected abstract InvocationInfo populateInvocationInfo(LocalHolder holder, BTMActionState state);
	
	@SuppressWarnings("rawtypes")
	public void preProcess(LocalHolder holder, BTMActionState state) {
		InvocationHandler handler = getHandler();
		Logger logger = getLogger();
		if (handler == null) {
			logger.log(Level.SEVERE, "No handler configured for the action class " + this.getClass().getName());
			return;
		} 
		
		InvocationInfo info = null;
		// A failure while building the info is logged here instead of propagating out of
		// preProcess into the instrumented call.
		try {
			info = populateInvocationInfo(holder, state);
		} catch (Throwable t) {
			logger.log(Level.SEVERE, "Failed to populate invocation info", t);
		}		
		if (info != null) {
			handler.handleRequest(info);
			// The context is set only after handleRequest returns; if handleRequest throws,
			// postProcess finds no context and skips the response.
			state.context = info;
		}
	}

	public void postProcess(LocalHolder holder, BTMActionState state, Throwable t) {
		InvocationHandler handler = getHandler();
		Logger logger = getLogger();
		if (handler == null) {
			logger.log(Level.SEVERE, "No handler configured for the action class " + this.getClass().getName());
			return;
		} 
		// Null when preProcess skipped or failed, in which case neither a response nor a fault is
		// reported.
		InvocationInfo info = (InvocationInfo) state.context;
		if (info != null) {
			// A non-null throwable takes precedence, so holder.ret is not read for a faulting
			// call.
			if (t != null)
				handler.handleFault(info, t);
			else {
				Object ret = holder.ret;
				handler.handleResponse(info, ret);
			}
		}
	}
	
	/**
	 * Maps Method.toString() of a business-interface method to its derived name and is shared by
	 * all instances.
	 */
	private static final WeakReferencedKeyCache BTM_METHOD_CACHE = new WeakReferencedKeyCache();
	private static final String OVERLOAD_METHOD_FMT0 = "{0}({0}Request,{0}Response)";
	private static final String OVERLOAD_METHOD_FMTi = "{0}({0}Request{1},{0}Response{1})";
	
	// Derives the BTM method name for the invoked Java method. An overloaded method is named after its
	// Request/Response types; from the second overload on, its index among the sorted overloads is appended.
	
	protected String getBtmMethodName(Class intf, Method targetMethod) {
		Class[] paramTypes = targetMethod.getParameterTypes();
		Method targetInterfaceMethod = null;
		try {
			// The method is looked up on the interface by name and parameter types, so the
			// implementation method maps to its declaration; if no match is found, the method
			// returns null below.
			targetInterfaceMethod = intf.getMethod(targetMethod.getName(), paramTypes);
		} catch (SecurityException e) {
			getLogger().log(Level.WARNING, "Cannot access the target method in the business interface: ", e);
		} catch (NoSuchMethodException e) {
			getLogger().log(Level.WARNING, "No such method in the business interface: ", e);
		}
		if (targetInterfaceMethod == null) {
			getLogger().log(Level.SEVERE, "Cannot obtain the target business method to be invoked");
			return null;
		}
		String targetInterfaceMethodName = (String)BTM_METHOD_CACHE.readFromCache(targetInterfaceMethod.toString());
		// An empty cached name counts as a miss and is recomputed.
		if (targetInterfaceMethodName == null || targetInterfaceMethodName.length() < 1) {
			targetInterfaceMethodName = targetInterfaceMethod.getName();			
			Method[] businessMethods = intf.getMethods();
			List<Method> overloadedMethods = new ArrayList<Method>();
			for (int i=0; i < businessMethods.length; ++i) {
				if(businessMethods[i].getName().equals(targetInterfaceMethodName)) {
					overloadedMethods.add(businessMethods[i]);
				}
			}
			// If only one method has that name, the plain name is kept; for example, find stays
			// find.
			if (overloadedMethods.size() > 1) {
				// sort __the overloaded method list__ to derive the index
				Method[] sortedBusinessMethods = overloadedMethods.toArray(new Method[0]);
				Arrays.sort(sortedBusinessMethods, new JavaUtils.JavaMethodComparator());
				for (int i=0; i < sortedBusinessMethods.length; ++i) {
					// Example: for find with three overloads sorted by JavaMethodComparator,
					// position 0 gives find(findRequest,findResponse) and position 2 gives
					// find(findRequest2,findResponse2).
					if (sortedBusinessMethods[i].toGenericString().equals(
							targetInterfaceMethod.toGenericString())){
						if (i != 0) {
							targetInterfaceMethodName = MessageFormat.format(OVERLOAD_METHOD_FMTi, 
									targetInterfaceMethodName, Integer.valueOf(i));
						}
						else {
							targetInterfaceMethodName = MessageFormat.format(OVERLOAD_METHOD_FMT0, 
									targetInterfaceMethod.getName());
						}
						break;
					}
				}					
			}
			BTM_METHOD_CACHE.storeInCache(targetInterfaceMethod.toString(), targetInterfaceMethodName);
		}
		return targetInterfaceMethodName;
	}	
}
