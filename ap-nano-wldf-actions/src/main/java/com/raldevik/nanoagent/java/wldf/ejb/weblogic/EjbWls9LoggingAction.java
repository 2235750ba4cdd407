/*
 * WebLogic EJB logging on the bean-implementation side, reported as "CLIENT_SERVER". For EJB 3.x
 * the business interface is read reflectively from the target's private bIClass field and cached
 * per class. For EJB 2.x, JavaUtils matches the target class against EJBObject or EJBLocalObject.
 * The bean name is trimmed from the target's simple class name and stored as SESSION_BEAN_NAME.
 * That step depends on serviceName already being set by BaseEjbWlsAction.fetchExtraInfo.
 */
package com.raldevik.nanoagent.java.wldf.ejb.weblogic;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.java.bootstrap.JavaUtils;
import com.raldevik.nanoagent.java.bootstrap.ejb.weblogic.EjbWlsCommonInfo;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.lang.reflect.Field;
import java.util.logging.Logger;

import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;

public class EjbWls9LoggingAction extends BaseEjbWlsAction implements EjbWlsCommonInfo {    
	
    protected InvocationHandler getHandler(){
        return HANDLER;
    }
    
    public Logger getLogger(){
        return LOGGER;
    }
    
    protected String getDetectionMode() {
        return "CLIENT_SERVER";
    }  
    
    protected Class getBusinessInterface(Object rootObj, LocalHolder localHolder, BTMActionState diagnosticActionState) {
        Class clazz = null;

        if(isEJB30(rootObj)) {
            clazz = getRemoteInterface3x(rootObj);
        }else{
            clazz = getRemoteInterface2x(rootObj);
        }
        return clazz;
    }
    
    protected Class getRemoteInterface3x(Object targetObject){
        Class targetClass = targetObject.getClass();
        // The cache is keyed by the target class, so reflection runs only on a miss.
        Class interfaceClass = (Class)_interfaceCache.readFromCache(targetClass);
        if (interfaceClass == null) {
            try {
                Field bIClass = targetClass.getDeclaredField("bIClass");
                // getDeclaredField throws NoSuchFieldException instead of returning null; that
                // case and any other Throwable land in the catch and leave the result null.
                if( bIClass != null ) {
                    bIClass.setAccessible( true );
                    interfaceClass = (Class)bIClass.get( targetObject );

                    // Store target-interface mapping in interface cache
                    _interfaceCache.storeInCache(targetClass, interfaceClass);
                }
            } catch (Throwable ignored) {
                //ignore
            }
        }
        return interfaceClass;
    }
    
    protected Class getRemoteInterface2x(Object targetObject) {
        Class targetClass = null;
        // Local component objects are matched against EJBLocalObject, and all others against
        // EJBObject.
        if( targetObject instanceof EJBLocalObject ){
            targetClass = JavaUtils.getMatchRemoteInterface(targetObject.getClass(), EJBLocalObject.class);
        }else{
            targetClass = JavaUtils.getMatchRemoteInterface(targetObject.getClass(), EJBObject.class);
        }
        return targetClass;
    }
        
    //in weblogic, In EJB 3.0
    //targetObjectClass = class app.cl.LibraryBean_9hkiai_LibraryRemoteImpl
    protected void fetchImplClassName(InvocationInfo invocationInfo, LocalHolder localHolder, BTMActionState diagnosticActionState){
        Object targetObject = getThis(localHolder, diagnosticActionState);
        String className = targetObject.getClass().getSimpleName();
        
        String beanName = className;
        if(isEJB30(targetObject)) {
        	// Example: "LibraryBean_9hkiai_LibraryRemoteImpl" (36 characters) with serviceName
        	// "LibraryRemote" (13) gives 36 - 13 - 12 = 11, so beanName is "LibraryBean". A result
        	// of 0 or less keeps the full name.
        	if((className.length() - invocationInfo.serviceName.length() - 12) > 0) {
        		beanName = className.substring(0, className.length() - invocationInfo.serviceName.length() - 12);
        	}
        }else{
            //for test case ejb.HotelBean_wl3jdh_HotelHome_u63qyz_HotelRemoteImpl_dkkfvh. we need keep HotelBean so get the last _ index-7
        	int index = className.lastIndexOf('_');
        	// Keeps the text up to 7 characters before the last underscore. Example: last '_' at
        	// 16 keeps the first 9 characters. If that index is 7 or less, including no underscore
        	// at all, the full simple name is kept.
        	if((index - 7) > 0) {
            	beanName = className.substring(0, index-7);
        	}
        }
        invocationInfo.put("SESSION_BEAN_NAME", beanName);
    }
    
}
