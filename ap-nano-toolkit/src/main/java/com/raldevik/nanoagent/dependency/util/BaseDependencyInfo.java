package com.raldevik.nanoagent.dependency.util;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * The BaseDependencyInfo class implements dependency listeners
 * on top of the factory-provided IDependencyInfo.
 *
 */
public abstract class BaseDependencyInfo implements IDependencyInfo
{
	/**
	 * Each instance takes the factory singleton at construction, so all instances share one
	 * underlying caller store.
	 */
	protected IDependencyInfo dependencyInfo = DependencyInfoFactory.getDependencyInfo();
	/**
	 * A plain HashSet: duplicates are ignored, notification order is unspecified, and a listener
	 * must not add or remove listeners from inside a callback.
	 */
	protected final Set listeners = new HashSet();

	public void addListener(IDependencyInfoListener listener)
	{
		listeners.add(listener);
	}

	public void addListeners(Set setListener)
	{
		listeners.addAll(setListener);
	}

	public void removeListener(IDependencyInfoListener listener)
	{
		listeners.remove(listener);
	}

	public void removeListeners(Set setListener)
	{
		listeners.removeAll(setListener);
	}

	/**
	 * Get the caller from the top of the caller stack.
	 */
	public CallerDependencyInfo getCaller()
	{
		return dependencyInfo.getCaller();
	}


	/**
	 * Notifies the listeners and sets the caller on the top of the caller stack.
	 */
	public void setCaller(CallerDependencyInfo caller)
	{
		// Listeners run before the push, so getCaller() inside onSetCaller still returns the
		// previous top.
		for (Iterator iterator = listeners.iterator(); iterator.hasNext();)
		{
			IDependencyInfoListener listener = (IDependencyInfoListener)iterator.next();
			listener.onSetCaller(caller);
		}

		dependencyInfo.setCaller(caller);
	}

	/**
	 * Removes the caller from the top of the caller stack,
	 * notifying the listeners first.  Returns the caller
	 * which was on top before the removal.
	 */
	public CallerDependencyInfo removeCaller()
	{
		// Captured before notifying so listeners receive the caller that is about to be popped.
		CallerDependencyInfo removedCaller = getCaller();

		for (Iterator iterator = listeners.iterator(); iterator.hasNext();)
		{
			IDependencyInfoListener listener = (IDependencyInfoListener)iterator.next();
			listener.onRemoveCaller(removedCaller);
		}

		dependencyInfo.removeCaller();

		return removedCaller;
	}
}
