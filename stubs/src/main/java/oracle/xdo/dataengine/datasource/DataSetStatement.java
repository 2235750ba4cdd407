// Stand-in for the report publisher's data set statement: holds its data source (read by field name) and its data.
package oracle.xdo.dataengine.datasource;

import oracle.xdo.dataengine.DataSource;

public class DataSetStatement {
    private final DataSource m_datasource;
    private final String data;

    public DataSetStatement(DataSource datasource, String data) {
        this.m_datasource = datasource;
        this.data = data;
    }

    public String execute() {
        return data;
    }

    public String executeUrl() {
        return data;
    }
}
