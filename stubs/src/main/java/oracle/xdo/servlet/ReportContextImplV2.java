// Stand-in for the report publisher's report context implementation: holds its parameter names and cache setting.
package oracle.xdo.servlet;

import oracle.xdo.servlet.data.DataException;

public class ReportContextImplV2 {
    private final String[] parameterNames;
    private final boolean cachePerUser;

    public ReportContextImplV2(String[] parameterNames, boolean cachePerUser) {
        this.parameterNames = parameterNames;
        this.cachePerUser = cachePerUser;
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
