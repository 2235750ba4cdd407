package com.raldevik.nanoagent.dependency.util.weblogic;

import com.raldevik.nanoagent.dependency.util.DependencyStack;
import com.raldevik.nanoagent.dependency.util.ThreadLocalDependencyInfo;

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
     * Fixed at construction, so every child thread gets a copy of this one stack, not of the
     * parent's current value.
     */
    private final DependencyStack source;
    public InheritableThreadLocalInitialValue(DependencyStack source){
        super(true);
        this.source = source;
    }

	/**	
     * Returns a stack holding a copy of the top element of the source stack.
     * Note that the <code>parentValue</code> in the call is not used; the source
     * stack given to the constructor is copied instead.
	 * @param	parentValue	ignored
	 * @see		weblogic.kernel.ThreadLocalInitialValue#childValue(Object)
	 */
	protected Object childValue(Object parentValue) {
        //if we don't have a source, we have nothing to copy
        if (source==null){
            // With no source, the child thread starts with no inherited stack.
            return null;
        }
        //make a copy of the source's top object
        DependencyStack childStack = source.makeCopyOfTop();
        if (debugMode){
        	ThreadLocalDependencyInfo.debug("COPY", childStack, childStack.getCaller());
        }
        return childStack;
	}
    

	public void debug(String msg){
        System.out.println(msg);
    }    
}
