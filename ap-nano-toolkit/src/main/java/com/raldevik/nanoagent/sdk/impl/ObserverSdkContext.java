/*
 * Keeps invocation records between a request and its response. Each record is keyed by a random
 * UUID string that callers use as a receipt, and an entry stays until remove is called with that
 * key.
 */
package com.raldevik.nanoagent.sdk.impl;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ObserverSdkContext {
	
	private static Map<String, InvocationInfo> contexts = new ConcurrentHashMap<String, InvocationInfo>();
	
	public static synchronized String put(InvocationInfo info) {
		String key = UUID.randomUUID().toString();
		contexts.put(key, info);
		return key;
	}
	
	public static synchronized void remove(String key) {
		contexts.remove(key);
	}
	
	public static synchronized InvocationInfo get(String key) {
		return contexts.get(key);
	}

}
