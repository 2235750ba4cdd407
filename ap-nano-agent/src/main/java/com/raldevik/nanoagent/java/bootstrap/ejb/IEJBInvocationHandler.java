package com.raldevik.nanoagent.java.bootstrap.ejb;

import java.lang.reflect.Method;

/**
 * The name takes both interface and method, so one method reached through two interfaces may map
 * to distinct names.
 */
public interface IEJBInvocationHandler {
	/**
	 * Build the Business Transaction Management (BTM) operation name for the given interface and method.
	 */
	public String getBTMOperationName(Class intf, Method method);
}
