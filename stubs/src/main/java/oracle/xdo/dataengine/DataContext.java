// Stand-in for the report publisher's data context: holds its data sources, root group and default data source.
package oracle.xdo.dataengine;

import java.util.List;

public class DataContext {
    private final List<DataSource> dataSources;
    private final DataGroup rootGroup;
    private final String defaultDataSourceRef;

    public DataContext(List<DataSource> dataSources, DataGroup rootGroup, String defaultDataSourceRef) {
        this.dataSources = dataSources;
        this.rootGroup = rootGroup;
        this.defaultDataSourceRef = defaultDataSourceRef;
    }

    public List<DataSource> getDataSources() {
        return dataSources;
    }

    public DataGroup getRootGroup() {
        return rootGroup;
    }

    public String getDefaultDataSourceRef() {
        return defaultDataSourceRef;
    }
}
