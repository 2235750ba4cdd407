/*
 * Three actions share the per-thread parameter map in tryDataCache to report data set cache hits.
 * DataCacheKeyCreationAction fills the map from the report request's parameters, and
 * CacheRemovalAction clears it. CacheInputStreamAction reports only while the map is set and the
 * intercepted key is found in the global data set cache. The key creation action must therefore
 * run earlier on the same thread, or no report is made. A hit is reported as getCachedData on
 * BIPDataCache, with the cache key part, the parameter map and an optional user as arguments.
 */
package com.raldevik.nanoagent.bi.wldf;

import com.raldevik.nanoagent.bi.bootstrap.BIHelper;
import com.raldevik.nanoagent.bi.bootstrap.BIInfo;
import com.raldevik.nanoagent.bootstrap.ObserverImplAcquirer;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMStatelessAction;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import oracle.xdo.servlet.GlobalContext;
import oracle.xdo.servlet.ReportContextImplV2;
import oracle.xdo.servlet.ReportRequest;
import oracle.xdo.servlet.data.DataException;
import oracle.xdo.servlet.data.server.MultiStringKey;

/**
 * Action for DataCache.
 *
 */
public class BIDataCacheActions {

    /**
     * Looked up by class name once, when the class initializes; CacheInputStreamAction uses it in
     * place of the base HANDLER.
     */
    public static final InvocationHandler DC_HANDLER =
        ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.bi.handlers.BIPDataCacheInvocationHandler");

    /**
     * A null value disables cache reporting for the thread; any non-null map, even an empty one,
     * enables it.
     */
    public static ThreadLocal<HashMap<String, String>> tryDataCache = new ThreadLocal<HashMap<String,String>>();

    public static class DataCacheKeyCreationAction extends BTMStatelessAction implements BIInfo {

        @Override
        public Logger getLogger() {
            return LOGGER;
        }

        @Override
        public void process(LocalHolder lh) {
            try {
                ReportContextImplV2 context = (ReportContextImplV2)getThis(lh);
                ReportRequest request = (ReportRequest)getParam(lh, 0);

                HashMap<String, String> params = new HashMap<String, String>();
                String[] paramNames = context.getParameterNames();

                // One builder serves every parameter; setLength(0) resets it before each one.
                StringBuilder sb = new StringBuilder();
                if (paramNames != null && paramNames.length > 0) {
                    for (int i = 0; i < paramNames.length; i++) {
                        String[] values = context.getStringArray(paramNames[i], request);
                        // Parameters whose values are null or empty are left out of the map.
                        if (values != null && values.length > 0) {
                            sb.setLength(0);
                            sb.append('[');
                            for (int j = 0; j < values.length; j++) {
                                sb.append(values[j]).append(',');
                            }
                            // Swaps the trailing comma for a closing bracket, so values {"a","b"}
                            // build "[a,b," and then "[a,b]".
                            sb.replace(sb.length() - 1, sb.length(), "]");
                            params.put(paramNames[i], sb.toString());
                        }
                    }
                }
                // The map is stored even when empty, which still enables reporting in
                // CacheInputStreamAction.
                tryDataCache.set(params);
            } catch (DataException ignored) {
                // If reading the values throws a DataException, the map is cleared, so no cache
                // hit is reported for this thread.
                tryDataCache.set(null);
            }
        }
    }

    public static class CacheRemovalAction extends BTMStatelessAction implements BIInfo {

        @Override
        public Logger getLogger() {
            return LOGGER;
        }

        @Override
        public void process(LocalHolder lh) {
            tryDataCache.set(null);
        }
    }

    /**
     * Intercept the cacheInputStream in ReportContextImpl (in xdodserver) to populate the DataCacheReport.
     */
    public static class CacheInputStreamAction extends BIBaseAction {

        /**
         * Each action instance has its own flag; a non-null value tells postProcess that the base
         * preProcess ran for this call.
         */
        ThreadLocal<Class> inDataCache = new ThreadLocal<Class>();

        @Override
        public void preProcess(LocalHolder lh, BTMActionState asc) {
            if (tryDataCache.get() != null) {
                Serializable key = (Serializable)getParam(lh, asc, 0);
                // Only keys that are already present in the global data set cache lead to a
                // report.
                if (key != null && GlobalContext.getDataSetCache().get(key) != null) {
                    inDataCache.set(Object.class);
                    super.preProcess(lh, asc);
                }
            }
        }

        @Override
        public void postProcess(LocalHolder lh, BTMActionState asc, Throwable t) {
            if (inDataCache.get() != null) {
                // The flag is cleared before the base postProcess runs, so a failing handler
                // cannot leave it set.
                inDataCache.set(null);
                super.postProcess(lh, asc, t);
            }
        }

        @Override
        public InvocationHandler getHandler(LocalHolder lh, BTMActionState asc) {
            return DC_HANDLER;
        }

        @Override
        protected Class getInterface(LocalHolder lh, BTMActionState asc) {
            return BIPDataCache.class;
        }

        @Override
        protected String getServiceName(LocalHolder lh, BTMActionState asc) {
        	return "DataCache";
        }

        @Override
        protected String getRelativePath(LocalHolder lh, BTMActionState asc) {
            // The base setDiscoveryIdentifier copies the relative path, so the discovery
            // identifier is also "DataCache".
            return "DataCache";
        }

        @Override
        protected String transformMethodName(LocalHolder lh, BTMActionState asc, String methodName) {
            return "getCachedData";
        }

        @Override
        protected Object[] transformParamValues(LocalHolder lh, BTMActionState asc, 
            Object[] paramValues, Class[] paramTypes) {
            ReportContextImplV2 context = (ReportContextImplV2)getThis(lh, asc);
            MultiStringKey key = (MultiStringKey)getParam(lh, asc, 0);
            // Reads the key's m_keys field. The key must hold at least two parts, because the
            // second part is the first reported argument.
            String[] keyParts = (String[])BIHelper.getFieldByPath(key, "m_keys");
            String user = null;
            if (context.isCachePerUser()) {
                // With per-user caching, the last key part is the user: for four parts this is
                // keyParts[3]. Otherwise the user is null.
                user = keyParts[keyParts.length-1];
            }

            HashMap<String, String> params = tryDataCache.get();
            return new Object[] {keyParts[1], params, user};
        }

        @Override
        protected Class[] transformParamTypes(LocalHolder lh, BTMActionState asc, 
            Object[] paramValues, Class[] paramTypes) {
            // These types match, position for position, the three values built in
            // transformParamValues.
            return new Class[] {String.class, Map.class, String.class};
        }
    }
}
