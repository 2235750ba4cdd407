/*
 * Passes values from one point on a thread to a later point on the same thread through three
 * static ThreadLocals, one for each kind of value. Each getter returns the value and clears the
 * slot, so a value set once is read once, and a second get returns null.
 */
package com.raldevik.nanoagent.java.bootstrap.ejb;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;

public class EJBActionContext {

	private static ThreadLocal clusterStubTL = new ThreadLocal();
	
	public static void setClusterStubTL(InvocationInfo info){
		clusterStubTL.set(info);
	}
	
	public static InvocationInfo getClusterStubTL() {
		InvocationInfo info = (InvocationInfo)clusterStubTL.get();
		clusterStubTL.remove();
		return info;
	}
	
	private static ThreadLocal loggingMarkTL = new ThreadLocal();
	
	public static void setLoggingMarkTL(Boolean mark) {
		loggingMarkTL.set(mark);
	}
	
	public static Boolean getLoggingMarkTL() {
		Boolean mark = (Boolean)loggingMarkTL.get();
		loggingMarkTL.remove();
		return mark;
	}

	private static ThreadLocal sessionBean3xProxyStubTL = new ThreadLocal();
	
	public static void setSessionBean3xBusinessIntf(Class businessIntf) {
		sessionBean3xProxyStubTL.set(businessIntf);
	}
	
	public static Class getSessionBean3xBusinessIntf() {
		Object businessInterface = sessionBean3xProxyStubTL.get();
		// The slot is removed only when it holds a value; an empty slot just yields null.
		if(businessInterface != null) {
			sessionBean3xProxyStubTL.remove();
			return (Class)businessInterface;
		}
		return null;
	}
}
