/*
 * Per-invocation bookkeeping for the BW agent. Two stacks track nested invocations and their
 * callers, and two maps hold keyed invocation info and free-form properties. One more field holds
 * the HTTP event source details. Callers must pair pushes and pops themselves, because nothing
 * here links an invocation entry to its caller entry.
 */
package com.raldevik.nanoagent.bw.bootstrap;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class BWContext {
	/**
	 * Both stacks stay null until the first push, so the peek and pop methods go through the
	 * has-active checks rather than touching them directly.
	 */
	protected Stack<Object> invocations;
	protected Stack<Object> callers;
	protected Map<String, Object> invoks = new HashMap<String, Object>();
	protected Map<String, Object> props = new HashMap<String, Object>();
	
	protected BWHTTPUtils.EventSourceInfo eventSourceInfo;

	public boolean hasActiveCaller() {
		return callers != null && callers.size() > 0;
	}

	public Object getActiveCaller() {
		// Returns null instead of throwing EmptyStackException when nothing was pushed or
		// everything has been popped.
		return (hasActiveCaller()) ? callers.peek() : null;
	}

	public Object popCaller() {
		return (hasActiveCaller()) ? callers.pop() : null;
	}

	public void pushCaller(Object caller) {
		if (callers == null) {
			callers = new Stack<Object>();
		}
		callers.push(caller);
	}

	public boolean hasActiveInvocationInfo() {
		return ((invocations != null) && invocations.size() > 0);
	}

	public Object getActiveInvocationInfo() {
		return (hasActiveInvocationInfo()) ? invocations.peek() : null;
	}

	public Object popInvocationInfo() {
		return (hasActiveInvocationInfo()) ? invocations.pop() : null;
	}

	public void pushInvocationInfo(Object invocation) {
		if (invocations == null) {
			invocations = new Stack<Object>();
		}
		invocations.push(invocation);
	}

	/**
	 * This keyed store is separate from the invocation stack, and a second put under the same key
	 * replaces the earlier info.
	 */
	public void putInvocationInfo(String key, Object info) {
		invoks.put(key, info);
	}

	public Object removeInvocationInfo(String key) {
		return invoks.remove(key);
	}

	public Object getInvocationInfo(String key) {
		return invoks.get(key);
	}
	
	public void put(String name, Object value) {
		props.put(name, value);
	}

	public Object remove(String name) {
		return props.remove(name);
	}

	public Object get(String name) {
		return props.get(name);
	}

	public BWHTTPUtils.EventSourceInfo getEnventSourceInfo() {
		return eventSourceInfo;
	}

	public void setEventSourceInfo(BWHTTPUtils.EventSourceInfo info) {
		this.eventSourceInfo = info;
	}
}
