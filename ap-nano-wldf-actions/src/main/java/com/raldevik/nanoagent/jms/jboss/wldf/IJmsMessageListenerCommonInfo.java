package com.raldevik.nanoagent.jms.jboss.wldf;

import java.lang.reflect.Method;

/*
 * Holds the operation of the Business Service interface for the MessageDrivenBean
 *
 */
public interface IJmsMessageListenerCommonInfo
{
	/**
	 * Index 0 is onMessage because IJmsMessageListener declares no other method. Adding a method
	 * would change what this picks up.
	 */
	public static Method METHOD_ONMESSAGE              = IJmsMessageListener.class.getMethods()[0];
}
