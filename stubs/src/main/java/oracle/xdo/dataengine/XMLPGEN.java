// Stand-in for the report publisher's data generator: holds its data context and the statement of each data source.
package oracle.xdo.dataengine;

import java.util.Map;

import oracle.xdo.dataengine.datasource.DataSetStatement;

public class XMLPGEN {
    private final DataContext dataContext;
    private final Map<DataSource, DataSetStatement> statements;

    public XMLPGEN(DataContext dataContext, Map<DataSource, DataSetStatement> statements) {
        this.dataContext = dataContext;
        this.statements = statements;
    }

    public DataContext getDataContext() {
        return dataContext;
    }

    public String processDataSource(DataSource source) {
        return statements.get(source).execute();
    }

    public String processDataGroup(DataGroup group) {
        return statements.get(group.getDataSource()).execute();
    }

    /** A flexfield's processing yields its name. */
    public String processFlexField(FlexField flexField) {
        return flexField.getName();
    }
}
