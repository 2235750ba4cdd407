/*
 * Wraps a java.util.Stack of CallerDependencyInfo and registers it with DataProviderImpl when it
 * is built, copies from makeCopyOfTop included. On an empty stack, peek and pop return null
 * instead of throwing, and makeCopyOfTop builds a stack holding a copy of the top caller alone.
 */
package com.raldevik.nanoagent.dependency.util;

import com.raldevik.nanoagent.dataprovider.impl.DataProviderImpl;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.EmptyStackException;
import java.util.Stack;

public class DependencyStack implements Serializable
{
	private final Stack callStack = new Stack();

	public DependencyStack()
	{
		// register the new stack with the data provider
		DataProviderImpl.registerStack(callStack);
	}

	/**
	 * An empty source still yields a new, registered, empty stack.
	 */
	public DependencyStack makeCopyOfTop()
	{
		try
		{
			CallerDependencyInfo srcCDInfo = (CallerDependencyInfo)callStack.peek();
			DependencyStack ret = new DependencyStack();
			ret.callStack.push(new CallerDependencyInfo(srcCDInfo));
			return ret;
		}
		catch (EmptyStackException e)
		{
			// empty stack - return a default instance
			return new DependencyStack();
		}
	}

	public void addCaller(CallerDependencyInfo info)
	{
		Thread curThread = Thread.currentThread();

		// Stamps the pushing thread on the caller before pushing it.
		info.setPushedThread(new WeakReference(curThread));
		callStack.push(info);
	}

	public CallerDependencyInfo removeCaller()
	{
		try
		{
			return (CallerDependencyInfo)callStack.pop();
		}
		catch (EmptyStackException e)
		{
			return null;
		}
	}

	public CallerDependencyInfo getCaller()
	{
		try
		{
			return (CallerDependencyInfo)callStack.peek();
		}
		catch (EmptyStackException e)
		{
			return null;
		}
	}

	public int size()
	{
		return callStack.size();
	}

}
