// Stand-in for the report publisher's data group: holds its data source.
package oracle.xdo.dataengine;

public class DataGroup {
    private final DataSource dataSource;

    public DataGroup(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public DataSource getDataSource() {
        return dataSource;
    }
}
