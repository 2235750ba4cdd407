/*
 * Keeps the caller dependency stack in WebLogic's WorkContextMap instead of a thread local; the
 * map is looked up once through JNDI and cached in a static field. Every change reads the
 * DependencyStack out of the AP_NANO_CALL_STACK context, alters it, wraps it in a new context with
 * PrimitiveContextFactory.create and puts that back, so the map holds the latest stack. When the
 * map cannot be obtained, all three operations do nothing and the getters return null. setCaller
 * and removeCaller also catch any Throwable and print its stack trace.
 */
package com.raldevik.nanoagent.dependency.util;

import javax.naming.InitialContext;

import weblogic.workarea.PrimitiveContextFactory;
import weblogic.workarea.SerializableWorkContext;
import weblogic.workarea.WorkContext;
import weblogic.workarea.WorkContextMap;

/**
  * @exclude
  * Internal class, not meant for use in client code.
  * 
  * WL9DependencyInfoWorkArea is a WorkArea implementation of <code>IDependencyInfo</code>.
  * It uses the WebLogic WorkContextMap to stash away the caller info.
  * 
  * The information is kept in the map under AP_NANO_CALL_STACK, which holds one <code>DependencyStack</code>;
  * in the stack itself, a nesting of multiple java calls is represented. When the stack becomes empty
  * the entry is removed from the map.
  */
public class WL9DependencyInfoWorkArea implements IDependencyInfo{
	/**
	 * Shared by all instances; it stays null until a lookup succeeds, so a failed lookup is
	 * retried on the next call.
	 */
	private static WorkContextMap workContextMap = null;    
	private static final String AP_NANO_CALL_STACK = "AP_NANO_CALL_STACK";
	private static boolean debugMode = "true".equalsIgnoreCase(System.getProperty("ap.nano.debugDependencyInfo", "false"));
	

    public CallerDependencyInfo getCaller() {
        WorkContextMap workContextMap = getWorkContextMap();        
        if(workContextMap!=null){
            // An absent entry means no caller is on the stack, since removeCaller drops the entry
            // when the stack empties.
            WorkContext localWC = workContextMap.get(AP_NANO_CALL_STACK);
            if(localWC!=null){
                SerializableWorkContext wc = (SerializableWorkContext)localWC;
                DependencyStack stack = (DependencyStack) wc.get();
                if(stack!=null){
                	if(debugMode) debug("GET CALLER: OBTAINED "+stack.getCaller().getInteractionId()+" ,Thread "+Thread.currentThread().getName());
                    return stack.getCaller();
                }
            }else{
            	if(debugMode) debug("GET CALLER: NO CALLER, Thread"+Thread.currentThread().getName());
            }
        }
        return null;
    }

    public void setCaller(CallerDependencyInfo caller){
        try{
	        WorkContextMap workContextMap = getWorkContextMap();
	
	        if(workContextMap!=null){
	            DependencyStack stack;
	            WorkContext localWC = workContextMap.get(AP_NANO_CALL_STACK);
	            // First caller on this request: a one-element stack is built and wrapped.
	            if(localWC==null){
	            	stack = new DependencyStack();
	                stack.addCaller(caller);
	                localWC = PrimitiveContextFactory.create(stack);
	            	if(debugMode) debug("SET CALLER : NEW "+caller.getInteractionId()+" Thread "+Thread.currentThread().getName());
	            } else{
	            	SerializableWorkContext wc = (SerializableWorkContext)localWC;
		            stack = (DependencyStack) wc.get();
		            // A context that holds no stack is treated like an absent entry and gets a new
		            // stack.
		            if(stack==null){
		            	if(debugMode) debug("SET CALLER : EMPTY STACK. CREATING NEW Thread "+Thread.currentThread().getName());
		            	stack = new DependencyStack();
		            	
		            }
	                stack.addCaller(caller);
	                if(debugMode) debug("SET CALLER : ADD "+caller.getInteractionId()+"  STACK SIZE ="+ stack.size()+" Thread "+Thread.currentThread().getName());
	                // The updated stack is wrapped in a new context and stored, rather than
	                // relying on the old context reflecting the change.
	                localWC = PrimitiveContextFactory.create(stack);
	            }
	            // Overwrites any previous entry under the key; the value 1 is the same propagation
	            // mode that removeCaller passes.
	            workContextMap.put(AP_NANO_CALL_STACK,localWC,1);
	        }
        }catch(Throwable e){
        	e.printStackTrace();
        }
    }
    
    
    public CallerDependencyInfo removeCaller(){
        try {
        	WorkContextMap workContextMap = getWorkContextMap();
            if (workContextMap==null){
            	return null;
            }
            WorkContext localWC = workContextMap.get(AP_NANO_CALL_STACK);
            if(localWC==null){
            	if(debugMode) debug("REMOVE CALLER: No Work context "+AP_NANO_CALL_STACK+", Thread"+Thread.currentThread().getName());
            	return null;
            }
        	SerializableWorkContext wc = (SerializableWorkContext)localWC;
            DependencyStack stack = (DependencyStack) wc.get();
            if(stack==null){
            	if(debugMode) debug("REMOVE CALLER: No Stack in Work Context, Thread "+Thread.currentThread().getName());
            	return null;
            }            	
            // With two nested calls the size drops from 2 to 1 and the entry is rewritten; with
            // one call it drops to 0 and the entry is removed.
            CallerDependencyInfo caller = stack.removeCaller();
            if(debugMode) debug("REMOVE CALLER : REMOVED "+caller.getInteractionId()+" STACK Size = "+stack.size()+" Thread "+Thread.currentThread().getName());

            if (stack.size()==0){
            	workContextMap.remove(AP_NANO_CALL_STACK);
            }else{
                localWC = PrimitiveContextFactory.create(stack);
                workContextMap.put(AP_NANO_CALL_STACK,localWC,1);
            }
            return caller;
		}catch(Throwable e){
			e.printStackTrace();
			return null;
		}
    }
    
    /**
     * Lazily looks up java:comp/WorkContextMap; any lookup failure is reported only in debug mode
     * and yields null.
     */
    protected WorkContextMap getWorkContextMap(){
        if (workContextMap==null){
            try{
                workContextMap = (WorkContextMap) new InitialContext().lookup("java:comp/WorkContextMap");
                if(debugMode) debug("Obtained the weblogic work context map"); 
            }catch (Throwable e) {
                if(debugMode) debug("Could not obtain work context map due to " + e.getMessage());
                return null;
            }
        }
        return workContextMap;
    }
   
	private void debug(String txt){
		System.out.println(txt);
	}

    
}
