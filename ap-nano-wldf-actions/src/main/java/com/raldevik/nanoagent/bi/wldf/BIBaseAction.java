package com.raldevik.nanoagent.bi.wldf;

import com.raldevik.nanoagent.bi.bootstrap.BIHelper;
import com.raldevik.nanoagent.bi.bootstrap.BIInfo;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.ActionUtils;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMAroundAction;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Super class for WLDF Report Processing Actions.
 *
 */
public abstract class BIBaseAction extends BTMAroundAction implements BIInfo {

    /**
     * Reports the request through the handler and keeps the info in asc.context so postProcess can
     * pair a response or fault with it. If the handler is null or building the info fails, context
     * stays unset and postProcess reports nothing.
     */
    @Override
    public void preProcess(LocalHolder lh, BTMActionState asc) {
        InvocationHandler handler = getHandler(lh, asc);
        Logger logger = getLogger();
        if (handler == null) return;

        InvocationInfo info = null;
        // A failure building the info must not break the intercepted call, so it is only logged
        // and this invocation goes unreported.
        try {
            info = populateInvocationInfo(lh, asc);
        } catch (Throwable ex) {
            logger.log(Level.WARNING, "Failed to populate invocation info", ex);
        }
        
        if (info != null) {
            // asc.context is set only after the request has been handled, so a response or fault
            // is reported only for calls whose request was reported.
            handler.handleRequest(info);
            setThreadLocal(info, lh, asc);
            asc.context = info;
        }
    }

    @Override
    public void postProcess(LocalHolder lh, BTMActionState asc, Throwable t) {

        // A null context means preProcess reported nothing, so no response or fault is sent
        // either.
        InvocationInfo info = (InvocationInfo)asc.context;
        if (info == null) return;

        InvocationHandler handler = getHandler(lh, asc); 
        if (handler == null) return;

        // A thrown Throwable is reported as a fault. Otherwise the return value is passed through
        // constructReturnValue and reported as the response.
        if (t != null) {
            handler.handleFault(info, t);
        } else {
            Object ret = lh.ret;
            ret = constructReturnValue(ret);
            handler.handleResponse(info, ret);
        }
        removeThreadLocal(info);
    }
    
    /**
     * Hook for subclasses to reshape the reported return value. By default it is reported
     * unchanged.
     */
    protected Object constructReturnValue(Object obj) {
        return obj;
    }

    protected InvocationHandler getInvocationHandler() {
        return HANDLER;
    }

    /**
     * Produces InvocationInfo info from LocalHolder and BTMActionState passed in.
     * @param lh the LocalHolder
     * @param asc the BTMActionState
     * @return the invocation info
     * @throws Exception will be ignored, no report will be recorded for this method
     */
    protected InvocationInfo populateInvocationInfo(LocalHolder lh, BTMActionState asc) throws Exception {
    	
        // Builds the reported call. The method name, parameter values and parameter types each
        // pass through a hook. Values and types are derived separately from the same actual
        // arrays, so an override of one hook needs a matching override of the other, in the same
        // length and order.
        Object target = getThis(lh, asc);
        String relativePath = getRelativePath(lh, asc);
        String methodName = lh.jp.getMethodName();
        methodName = transformMethodName(lh, asc, methodName);
        Object[] actualParamValues = ActionUtils.getParams(lh);
        Class[] actualparamTypes = ActionUtils.getParameterTypes(lh);
        Object[] paramValues = transformParamValues(lh, asc, actualParamValues, actualparamTypes);
        Class[] paramTypes = transformParamTypes(lh, asc, actualParamValues, actualparamTypes);

        InvocationInfo info = new InvocationInfo(methodName, paramValues, paramTypes, getInterface(lh, asc), "CLIENT_SERVER");
        info.operationNamespace = "http://bi.raldevik.com/";
        info.serviceNamespace = "http://bi.raldevik.com/";
        info.serviceName = getServiceName(lh, asc);
        info.put("RELATIVE_PATH", relativePath);
        if (target != null) {
            info.put("TARGET_CLASS", target.getClass().getCanonicalName());
        }
        // setInvocationInfo runs before setDiscoveryIdentifier, so a subclass that overwrites
        // RELATIVE_PATH here also changes the discovery identifier.
        setInvocationInfo(info, lh, asc);
        setDiscoveryIdentifier(info, lh, asc);
        return info;
    }

    protected void setInvocationInfo(InvocationInfo info, LocalHolder lh, BTMActionState asc) {}

    /**
     * Set the discovery identifier from the relative path
     * @param info the InvocationInfo
     * @param lh the LocalHolder
     * @param asc the BTMActionState
     */
    protected void setDiscoveryIdentifier(InvocationInfo info, LocalHolder lh, BTMActionState asc) {
        // The discovery identifier equals RELATIVE_PATH, by default the simple class name of the
        // target, e.g. "ReportServlet".
        String cacheKey = (String)info.get("RELATIVE_PATH");
        info.setDiscoveryIdentifier(cacheKey);
    }

    /**
     * Remove the Thread Local value created by #setThreadLocal
     * @param info the InvocationInfo
     */
    protected void removeThreadLocal(InvocationInfo info) {
    }

    /**
     * Set a thread local value from the invocation info if needed
     * @param info the InvocationInfo
     * @param lh the LocalHolder
     * @param asc the BTMActionState
     */
    protected void setThreadLocal(InvocationInfo info, LocalHolder lh, BTMActionState asc) {
    }

    /**
     * Return the method name to report. Subclasses may overwrite this
     * @param methodName the method name
     * @return the reported method name
     */
    protected String transformMethodName(LocalHolder lh, BTMActionState asc, String methodName) {
        return methodName;
    }

    /**
     * Return the processed param Values.
     * @param lh the LocalHolder
     * @param asc the BTMActionState
     * @param paramValues the actual param values
     * @param paramTypes the actual param types
     * @return the processed param Values
     */
    protected Object[] transformParamValues(LocalHolder lh, BTMActionState asc, 
        Object[] paramValues, Class[] paramTypes) {
        return paramValues;
    }

    /**
     * Return the processed param Types.
     * @param lh the LocalHolder
     * @param asc the BTMActionState
     * @param paramValues the actual param values
     * @param paramTypes the actual param types
     * @return the paramTypes the processed param values
     */
    protected Class[] transformParamTypes(LocalHolder lh, BTMActionState asc, 
        Object[] paramValues, Class[] paramTypes) {
        return paramTypes;
    }

    /**
     * Return the relative path for this method invocation
     * @param asc the BTMActionState
     * @return the relative path
     */
    protected String getRelativePath(LocalHolder lh, BTMActionState asc) {
        // When getThis yields null, the simple name of the joinpoint class is used instead.
        Object target = getThis(lh, asc);
        if (target == null) {
            return getJoinpointClass(lh).getSimpleName();
        }

        return target.getClass().getSimpleName();
    }

    /**
     * Return the interface that declares this method. Subclass should overwrite this method
     * @param asc the BTMActionState
     * @return the interface that declares this method
     */
    protected abstract Class getInterface(LocalHolder lh, BTMActionState asc);

    /**
     * Returns the BIPXXX name that this method belongs to. Subclass should overwrite this method
     * @param asc the BTMActionState
     * @return the service name
     */
    protected abstract String getServiceName(LocalHolder lh, BTMActionState asc);

    /**
     * Returns the invocation {@link InvocationHandler}. By default it returns the static variable HANDLER.
     * @param lh the LocalHolder
     * @param asc the BTMActionState
     * @return the InvocationHandler
     */
    public InvocationHandler getHandler(LocalHolder lh, BTMActionState asc) {
        return HANDLER;
    }

    @Override
    public Logger getLogger() {
        return LOGGER;
    }

    /**
     * Report paths form a per-thread stack, with the newest on top. The list is created on the
     * first push.
     */
    protected void pushReport(String reportPath) {
        ArrayList<String> arr = (ArrayList<String>) BIHelper.getFromThreadLocal("REPORT_PATHS_ARRAY");
        if (arr == null) {
            arr = new ArrayList<String>();
        }

        arr.add(reportPath);
        BIHelper.pushToThreadLocal("REPORT_PATHS_ARRAY", arr);
    }
    
    protected void popReport(String reportPath) {
        ArrayList<String> arr = (ArrayList<String>) BIHelper.getFromThreadLocal("REPORT_PATHS_ARRAY");
        if (arr == null) {
            return;
        }
        
        // Searches from the end, so with duplicate paths the most recently pushed one is removed.
        // A path that is not in the list leaves the list unchanged.
        for (int i = arr.size() - 1; i >= 0; i--) {
            if (arr.get(i).equals(reportPath)) {
                arr.remove(i);
                break;
            }
        }
        
        // The thread-local entry is dropped once the list is empty, so later getReport and
        // hasReport calls see no list.
        if (arr.isEmpty()) {
            BIHelper.popFromThreadLocal("REPORT_PATHS_ARRAY");
        }
    }
    
    protected String getReport() {
        ArrayList<String> arr = (ArrayList<String>) BIHelper.getFromThreadLocal("REPORT_PATHS_ARRAY");
        if (arr == null || arr.isEmpty()) {
            return null;
        }
        
        // The last pushed path is the current report.
        return arr.get(arr.size() - 1);
    }
    
    protected boolean hasReport() {
        ArrayList<String> arr = (ArrayList<String>) BIHelper.getFromThreadLocal("REPORT_PATHS_ARRAY");
        if (arr == null || arr.isEmpty()) {
            return false;
        }
        
        return true;
    }
    
}
