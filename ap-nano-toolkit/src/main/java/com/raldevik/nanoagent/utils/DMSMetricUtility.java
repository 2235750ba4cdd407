/*
 * Connects the agent to the Oracle DMS execution context. A static initializer uses reflection to
 * check whether ExecutionContext can be loaded and exposes getECID and getRIDasString, and stores
 * the answer in supportDMS. Every public method checks that flag before calling into DMS classes.
 * When DMS is absent, the setters do nothing and processExecutionContext returns null.
 * setUserSessionId and setECID store values as global values on the active context under
 * agent-specific keys. processExecutionContext reads those values back, together with the
 * context's RID, into a DMSMetrics object.
 */
package com.raldevik.nanoagent.utils;

import com.raldevik.nanoagent.bootstrap.handlers.DMSMetrics;
import com.raldevik.util.tracelogging.APLogManager;

import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dms.context.DMSContextManager;
import oracle.dms.context.ExecutionContext;

public final class DMSMetricUtility 
{
    private static boolean _apDoNotTranslate;

	protected static final Logger logger = APLogManager.getLogger(DMSMetricUtility.class.getName());
	
    private static final String USER_ID_PROP_NAME      = "com.raldevik.nanoagent.USER_ID";
    private static final String SESSION_ID_PROP_NAME   = "com.raldevik.nanoagent.SESSION_ID";
    private static final String BTM_ECID_NAME          = "com.raldevik.nanoagent.ECID";

    /**
     * Written only by the static block. It stays false if the class lookup or either method lookup
     * throws.
     */
    private static boolean supportDMS = false;

    static {
        Class executionContextClass;
        try
        {
            executionContextClass = Class.forName("oracle.dms.context.ExecutionContext");
            // getMethod throws NoSuchMethodException rather than returning null, so a missing
            // method ends up in the catch block.
            Method getEcidMethod = executionContextClass.getMethod("getECID", (Class[])null);
            Method getRidMethod = executionContextClass.getMethod("getRIDasString", (Class[])null);
            if (getEcidMethod != null && getRidMethod != null)
            {
                supportDMS = true;
            }

        }catch(Throwable t)
        {
            // Throwable is caught so that linkage errors such as NoClassDefFoundError, and not
            // only ClassNotFoundException, leave DMS support disabled.
            supportDMS = false;
            if (logger.isLoggable(Level.FINE))
            {
                logger.log(Level.FINE, "Required Oracle DMS extensions not detected.  ECID tracing will not be available");
            }
        }
    }

    public static boolean supportDMS()
    {
        return supportDMS;
    }

    public static void setUserSessionId(String userId, String sessionId)
    {
        if (!supportDMS)
        {
            return;
        }
        ExecutionContext context = DMSContextManager.getActiveContext();
        // With no active context the user and session ids are silently dropped.
        if (context != null)
        {
            context.setGlobalValue(USER_ID_PROP_NAME, userId);
            context.setGlobalValue(SESSION_ID_PROP_NAME, sessionId);
            DMSContextManager.setKeyAttribute(USER_ID_PROP_NAME, 2);
            DMSContextManager.setKeyAttribute(SESSION_ID_PROP_NAME, 2);
        }
    }

    public static void setECID(String ecid)
    {
        if (!supportDMS)
        {
            return;
        }
        ExecutionContext context = DMSContextManager.getActiveContext();
        if (context != null)
        {
            context.setGlobalValue(BTM_ECID_NAME, ecid);
            DMSContextManager.setKeyAttribute(BTM_ECID_NAME, 2);
        }
    }

    public static DMSMetrics processExecutionContext()
    {
        if (!supportDMS)
        {
            // Null is returned both here and when there is no active context, so callers must
            // handle null in either case.
            return null;
        }
        DMSMetrics dmsMetrics = null;
        ExecutionContext context = DMSContextManager.getActiveContext();
        if (context != null)
        {
            // An ECID stored earlier by setECID takes precedence, and the context's own ECID is
            // used only when none was stored. For example, after setECID("abc") the ecid is "abc"
            // whatever context.getECID() returns.
            String ecid = context.getGlobalValue(BTM_ECID_NAME);
            if (ecid == null)
            {
                ecid = context.getECID();
            }
            String rid = context.getRIDasString();
            String userId = context.getGlobalValue(USER_ID_PROP_NAME);
            // userId and sessionId stay null if setUserSessionId was never called on this context.
            String sessionId = context.getGlobalValue(SESSION_ID_PROP_NAME);
            dmsMetrics = new DMSMetrics(ecid, rid, userId, sessionId);
        }
        return dmsMetrics;
    }
}
