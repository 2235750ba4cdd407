/*
 * Stores a per-thread stack of caller dependency info in a WebLogic AuditableThreadLocal, with the
 * same get, set and remove behaviour as the plain ThreadLocal variant. setCaller creates the stack
 * lazily, while getCaller and removeCaller return null on a thread that never set one.
 * InheritableWL9DependencyInfo reads depStack as the source when it builds the stack for a child
 * thread.
 */
package com.raldevik.nanoagent.dependency.util.weblogic;

import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;
import com.raldevik.nanoagent.dependency.util.DependencyStack;
import com.raldevik.nanoagent.dependency.util.IDependencyInfo;

import weblogic.kernel.AuditableThreadLocal;
import weblogic.kernel.AuditableThreadLocalFactory;

/**
 * @exclude
 * Internal class, not meant for use in client code.
 * 
 * This is a WL 9.x specific class.<br/>
 * It works like {@link com.raldevik.nanoagent.dependency.util.ThreadLocalDependencyInfo}
 * but keeps the stack in a WebLogic <code>AuditableThreadLocal</code>.
 */
public class WL9DependencyInfo implements IDependencyInfo{
    private static boolean _apDoNotTranslate;
    /**
     * Package-visible and static so the inheritable subclass can pass it to
     * InheritableThreadLocalInitialValue; each thread sees its own value.
     */
    static AuditableThreadLocal depStack = AuditableThreadLocalFactory.createThreadLocal();
    /**
     * Read once at class load, so the ap.nano.debugDependencyInfo property must be set before then
     * to enable tracing.
     */
    static boolean debugMode = "true".equalsIgnoreCase(System.getProperty("ap.nano.debugDependencyInfo", "false"));
    
    public CallerDependencyInfo getCaller() {
        DependencyStack stack = (DependencyStack) depStack.get();
        if (null !=stack){
            CallerDependencyInfo caller = stack.getCaller();
            if(debugMode) debug("GET",stack,caller);
            return caller;
        }
        return null;
    }

    public void setCaller(CallerDependencyInfo caller){
        DependencyStack stack = (DependencyStack) depStack.get();
        if (stack==null){
            stack = new DependencyStack();
        }
        stack.addCaller(caller);
        if(debugMode) debug("SET",stack,caller);
        // Stored after tracing; storing is what makes a stack created above visible to later calls
        // on this thread.
        depStack.set(stack);
    }
    

    public CallerDependencyInfo removeCaller(){
        DependencyStack stack = (DependencyStack) depStack.get();
        if (null !=stack){
            CallerDependencyInfo caller = stack.removeCaller();
            if(debugMode) debug("REMOVE",stack,caller);
            return caller;
        }
        return null;
    }
    
    static public void debug(String key,DependencyStack stack,CallerDependencyInfo caller){
        // Any Throwable while formatting is caught, so a trace failure never reaches the caller;
        // the inheritable subclass also uses this method.
        try{
            StringBuffer sb = new StringBuffer(200);
            sb.append("Dependency Info:").append(key).append(" " );
            if (stack!=null)
                sb.append("StackSize=").append(stack.size()).append(" "); 
            else
                sb.append("Stack=null ");
            if(caller!=null)
                sb.append("InteractionId=").append(caller.getInteractionId()).append(" ");
            else
                sb.append("Caller=null ");
            sb.append("Thread=").append(Thread.currentThread().getName());
            System.out.println(sb.toString());
        }catch(Throwable e){
            System.out.println("Error while emitting debug info "+ e.getMessage());
        }
    }

}
