package com.raldevik.nanoagent.dependency.util.weblogic;

import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;
import com.raldevik.nanoagent.dependency.util.DependencyStack;
import com.raldevik.nanoagent.dependency.util.IInheritableDependencyInfo;

import weblogic.kernel.AuditableThreadLocal;
import weblogic.kernel.AuditableThreadLocalFactory;

/**
  * @exclude
  * Internal class, not meant for use in client code.
  * 
  * This is a WL 9.x specific class.<br/>
  * It extends {@link com.raldevik.nanoagent.dependency.util.weblogic.WL9DependencyInfo} 
  * with a caller dependency info that is inherited by child threads.
  */
public class InheritableWL9DependencyInfo extends WL9DependencyInfo implements IInheritableDependencyInfo {    
    private static boolean _apDoNotTranslate;
    static AuditableThreadLocal inheritableDepStack;
    static {
        // each child thread gets a copy of the top of its parent's stack
        inheritableDepStack = AuditableThreadLocalFactory.createThreadLocal(new InheritableThreadLocalInitialValue(depStack));                    
    }
        
    /**
     * Return the caller dependency info attached with the current thread.
     * If no such caller dependency info exists, return null.
     * @return the inherited caller, or null
     */
    public CallerDependencyInfo getInheritedCaller() {
        DependencyStack inheritableStack = (DependencyStack) inheritableDepStack.get();
        // Also guards the empty case, so getCaller is never called on an empty stack.
        if (inheritableStack == null || inheritableStack.size()<=0) return null;

        CallerDependencyInfo caller = inheritableStack.getCaller();
        if(debugMode) debug("GET (INHERITED) ",inheritableStack,caller);
        return caller;        
    }
    
    /**
     * Remove the inherited caller dependency info from the calling thread (if it exists).
     * This occurs if the calling thread is a child thread (i.e the parent thread launched it).
     * If there is no inherited caller dependency info present, this 
     * method returns null.
     */
    public CallerDependencyInfo removeInheritedCaller() {        
        DependencyStack inheritableStack = (DependencyStack) inheritableDepStack.get();
        if (inheritableStack == null || inheritableStack.size()<=0) return null;                    
        // Pops only this thread's inherited copy; the parent's depStack is left as it was.
        CallerDependencyInfo inheritedCaller = inheritableStack.removeCaller();
        // Logs only when a caller was actually removed.
        if(debugMode && inheritedCaller !=null) debug("REMOVE (INHERITED) ",inheritableStack,inheritedCaller);
        return inheritedCaller;
    }
}
