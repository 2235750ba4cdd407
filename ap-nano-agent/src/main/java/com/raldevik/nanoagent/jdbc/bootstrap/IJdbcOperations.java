/*
 * Declares the monitored JDBC calls. Each takes one String and returns a String: a JDBC URL for
 * the connection calls and a statement for the execute calls.
 */
package com.raldevik.nanoagent.jdbc.bootstrap;

/**
 * The JDBC operations that are monitored.
 */
public interface IJdbcOperations
{
    public String createConnection         (String jdbcUrl);
    public String closeConnection          (String jdbcUrl);
    public String executeQuery             (String statement);
    public String executeBatch             (String statement);
    public String executePrepStmt          (String statement);
    public String executePrepStmtBatch     (String statement);
}
