// Stand-in for the report publisher's data set executor: holds its statement (read by field name) and runs its URL.
package oracle.xdo.dataengine.datasource;

public class ThreadExecutor implements Runnable {
    private final DataSetStatement m_dsStatement;

    public ThreadExecutor(DataSetStatement statement) {
        this.m_dsStatement = statement;
    }

    public void run() {
        m_dsStatement.executeUrl();
    }
}
