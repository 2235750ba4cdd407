package com.raldevik.nanoagent.dependency.util.weblogic;

import com.raldevik.nanoagent.dependency.util.DependencyStack;
import com.raldevik.nanoagent.dependency.util.ThreadLocalDependencyInfo;

import weblogic.kernel.AuditableThreadLocal;
import weblogic.kernel.ThreadLocalInitialValue;

/**
 * @exclude
 * Internal class, not meant for use in client code.
 * 
 */
public class InheritableThreadLocalInitialValue extends ThreadLocalInitialValue{
    private static boolean _apDoNotTranslate;
    private static boolean debugMode = "true".equalsIgnoreCase(System.getProperty("ap.nano.debugDependencyInfo", "false"));
    /**
     * Read in the parent thread as each child is built, so the child gets a copy of the parent's
     * current stack.
     */
    private final AuditableThreadLocal source;
    public InheritableThreadLocalInitialValue(AuditableThreadLocal source){
        super(true);
        this.source = source;
    }

	/**	
     * Returns a stack holding a copy of the top element of the parent thread's source stack.
     * Note that the <code>parentValue</code> in the call is not used; the source
     * thread local given to the constructor is read instead.
	 * @param	parentValue	ignored
	 * @see		weblogic.kernel.ThreadLocalInitialValue#childValue(Object)
	 */
	protected Object childValue(Object parentValue) {
        //if we don't have a source, we have nothing to copy
        DependencyStack parentStack = source == null ? null : (DependencyStack) source.get();
        if (parentStack==null){
            // With no source stack, the child thread starts with no inherited stack.
            return null;
        }
        //make a copy of the source's top object
        DependencyStack childStack = parentStack.makeCopyOfTop();
        if (debugMode){
        	ThreadLocalDependencyInfo.debug("COPY", childStack, childStack.getCaller());
        }
        return childStack;
	}
    

	public void debug(String msg){
        System.out.println(msg);
    }    
}
