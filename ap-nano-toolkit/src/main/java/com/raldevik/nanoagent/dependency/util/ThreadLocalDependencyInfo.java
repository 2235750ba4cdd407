/*
 * Keeps a per-thread stack of caller dependency info in a plain ThreadLocal. setCaller creates the
 * stack on first use and adds the caller to it, while getCaller and removeCaller only read an
 * existing stack and return null when this thread never set one. Each operation prints a trace
 * line when the ap.nano.debugDependencyInfo system property is true.
 */
package com.raldevik.nanoagent.dependency.util;

/**
 * @exclude
 * Internal class, not meant for use in client code.
 * 
 */
public class ThreadLocalDependencyInfo implements IDependencyInfo{
    /**
     * Raw ThreadLocal holding a DependencyStack; it is shared by all instances, but each thread
     * sees its own stack.
     */
    static ThreadLocal depStack = new ThreadLocal();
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
        // Storing the stack is what makes a stack created just above visible to later calls on
        // this thread.
        depStack.set(stack);
        if(debugMode) debug("SET",stack,caller);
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
    	// Any Throwable while building the message is caught, so tracing cannot break the
    	// dependency call that asked for it.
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
