// Stand-in for the report publisher's data set definition: holds its name, type, reference, query and parameters.
package oracle.xdo.dataengine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.xdo.dataengine.datasource.ParameterHandlerImpl;

public class DataSource {
    /** The data set types; the project maps them by name. */
    public enum Type {
        sqlQuery, storedProcedure, refCursor, webService, http, xml, file, ldap, olap, viewObject, answer, QasQuery,
        disco, excel, custom, voCursor, semantic, csv, endeca, None
    }

    private final String name;
    private final Type dataSourceType;
    private final String dataSourceRef;
    private final String sqlQuery;
    private final Map<String, Object> parameters;
    private final ParameterHandlerImpl m_dsParameters;
    private final List<Object> bindParameters = new ArrayList<Object>();

    public DataSource(String name, Type dataSourceType, String dataSourceRef, String sqlQuery,
            Map<String, Object> parameters) {
        this.name = name;
        this.dataSourceType = dataSourceType;
        this.dataSourceRef = dataSourceRef;
        this.sqlQuery = sqlQuery;
        this.parameters = parameters;
        this.m_dsParameters = new ParameterHandlerImpl(parameters);
    }

    public String getName() {
        return name;
    }

    public Type getDataSourceType() {
        return dataSourceType;
    }

    public String getDataSourceRef() {
        return dataSourceRef;
    }

    public String getSQLQuery() {
        return sqlQuery;
    }

    public Object getParameter(String name) {
        return parameters.get(name);
    }

    public List<Object> getBindParameters() {
        return bindParameters;
    }
}
