// Stand-in for the report publisher's data set statement: holds its data source, which the project reads by field name.
package oracle.xdo.dataengine.datasource;

import oracle.xdo.dataengine.DataSource;

public class DataSetStatement {
    private final DataSource m_datasource;

    public DataSetStatement(DataSource datasource) {
        this.m_datasource = datasource;
    }
}
