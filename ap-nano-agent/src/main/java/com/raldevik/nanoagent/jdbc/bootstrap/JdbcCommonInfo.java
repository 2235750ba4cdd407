/*
 * Holds the constants and shared state that the JDBC monitoring code reads: the handler and
 * logger, the operation name constants, and the maps that track statements. As interface fields
 * they are implicitly static and final. They are created once, when the interface is first
 * initialized, and are shared by every thread.
 */
package com.raldevik.nanoagent.jdbc.bootstrap;

import com.raldevik.nanoagent.bootstrap.ObserverImplAcquirer;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

public interface JdbcCommonInfo
{

    /**
     * Looked up by class name during interface initialization. LOGGER below is read from this
     * handler, so the two must stay in this order.
     */
    InvocationHandler HANDLER = ObserverImplAcquirer
        .getInvocationHandler("com.raldevik.nanoagent.jdbc.handlers.JdbcInvocationHandler");
    Logger LOGGER = HANDLER.getActionLogger();

    // Prefix for JDBC URLs that are built from a catalog name
    String RALDEVIK_DUMMY_JDBC_URL_PREFIX = "jdbc:raldevik:dummy:";

    String   EXECUTEQUERY                   = "executeQuery";
    String   EXECUTEPREPSTMTBATCH           = "executePrepStmtBatch";
    String   EXECUTEBATCH                   = "executeBatch";
    String   EXECUTEPREPSTMT                = "executePrepStmt";

    Set   discoveredDBs           = new HashSet();
    /**
     * Weak keys let an entry disappear once its statement object is no longer referenced anywhere
     * else. The synchronized wrapper serializes access from concurrent threads.
     */
    Map<Object, PreparedStatementMetadata> preparedStatements = Collections.synchronizedMap(new WeakHashMap()); // Store SQL query and its info (prepared statement params in each execution)
    /**
     * Keyed per statement object, then by SQL text; each value holds the parameters collected for
     * batched executions.
     */
    Map<Object, Map<String, PreparedStatementMetadata>> batchPreparedStatements = Collections.synchronizedMap(new WeakHashMap()); // Store SQL preStmt - batch SQL query {[params],[params]}
    Map<Object, Set<String>> batchStatements = Collections.synchronizedMap(new WeakHashMap());

    ThreadLocal invokedByNanoagent          = new ThreadLocal();
    /**
     * Keyed by the first column of operationsMap rows 2 to 5, which are the four execute operation
     * names. Each flag starts as true.
     */
    Map         needLogSQLNullMap           = new HashMap<String,AtomicBoolean>(){{
        put(IJdbcSummaryOperations.operationsMap[2][0], new AtomicBoolean(true) );
        put(IJdbcSummaryOperations.operationsMap[3][0], new AtomicBoolean(true) );
        put(IJdbcSummaryOperations.operationsMap[4][0], new AtomicBoolean(true) );
        put(IJdbcSummaryOperations.operationsMap[5][0], new AtomicBoolean(true) );
    }};
}
