// Stand-in for the report publisher's report context implementation: holds its parameters, cache setting and key.
package oracle.xdo.servlet;

import java.io.Serializable;

import oracle.xdo.servlet.data.DataException;
import oracle.xdo.servlet.data.server.MultiStringKey;

public class ReportContextImplV2 {
    private final String[] parameterNames;
    private final boolean cachePerUser;
    private MultiStringKey dataCacheKey;

    public ReportContextImplV2(String[] parameterNames, boolean cachePerUser, MultiStringKey dataCacheKey) {
        this.parameterNames = parameterNames;
        this.cachePerUser = cachePerUser;
        this.dataCacheKey = dataCacheKey;
    }

    public MultiStringKey createDataCacheKey(ReportRequest request) {
        return dataCacheKey;
    }

    /** The data cached under the key, or null. */
    public Object cacheInputStream(Serializable key) {
        return GlobalContext.getDataSetCache().get(key);
    }

    public void clearDataCacheKey() {
        dataCacheKey = null;
    }

    public String[] getParameterNames() {
        return parameterNames;
    }

    public String[] getStringArray(String name, ReportRequest request) throws DataException {
        return request.getParameterValues(name);
    }

    public boolean isCachePerUser() {
        return cachePerUser;
    }
}
