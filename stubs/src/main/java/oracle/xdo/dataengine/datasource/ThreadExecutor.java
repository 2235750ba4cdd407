// Stand-in for the report publisher's data set executor: holds its statement, which the project reads by field name.
package oracle.xdo.dataengine.datasource;

public class ThreadExecutor {
    private final DataSetStatement m_dsStatement;

    public ThreadExecutor(DataSetStatement statement) {
        this.m_dsStatement = statement;
    }
}
