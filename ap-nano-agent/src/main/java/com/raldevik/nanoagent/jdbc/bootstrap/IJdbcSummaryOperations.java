/*
 * Maps detailed JDBC operation names onto the three summary operations declared here, so all four
 * execute variants are grouped under the single name "execute".
 */
package com.raldevik.nanoagent.jdbc.bootstrap;

public interface IJdbcSummaryOperations
{
    public static String EXECUTE_OPERATION_NAME = "execute";

    /**
     * Each row is {detailed name, summary name}. Row order matters because JdbcCommonInfo reads
     * rows 2 to 5 by index.
     */
    public static String[][] operationsMap = new String[][] {
        { "createConnection", "createConnection" },
        { "closeConnection", "closeConnection" },
        { JdbcCommonInfo.EXECUTEQUERY, EXECUTE_OPERATION_NAME },

        { JdbcCommonInfo.EXECUTEBATCH, EXECUTE_OPERATION_NAME },
        { JdbcCommonInfo.EXECUTEPREPSTMT, EXECUTE_OPERATION_NAME },
        { JdbcCommonInfo.EXECUTEPREPSTMTBATCH,
            EXECUTE_OPERATION_NAME }
    };

    public String execute(String invocation);
    public String createConnection(String invocation);
    public String closeConnection(String invocation);
}
