package com.raldevik.nanoagent.dependency.util;

public class InheritableDependencyThreadLocal extends InheritableThreadLocal{

	// marker field, not used in code
	private static boolean _apDoNotTranslate;
	private static boolean debugMode = "true".equalsIgnoreCase(System.getProperty("ap.nano.debugDependencyInfo", "false"));
	
	private final ThreadLocal source;
	
	public InheritableDependencyThreadLocal(ThreadLocal source)
	{
		this.source = source;
	}
	
	// the child thread gets a new stack holding a copy of the parent's top caller
	@Override
	protected Object childValue(Object parentValue)
	{
		// Runs in the parent thread as the child is built, so source.get() is the parent's stack
		// and parentValue is ignored. Later pushes in the parent never reach the child.
		if (source == null)
			return null;
		
		DependencyStack parentStack = (DependencyStack)source.get();
		if (parentStack == null)
			return null;
		DependencyStack childStack = parentStack.makeCopyOfTop();
		
		if (debugMode)
			ThreadLocalDependencyInfo.debug("COPY", childStack, childStack.getCaller());
		
		return childStack;
	}
	
}
