/*
 * Tracks plain Statement batches and reports their execution. StoreAddBatch collects each addBatch
 * SQL string into a set kept per statement in batchStatements. Clear-batch empties that set, and
 * close removes the statement from all three shared maps. LogStatementExecuteBatch reads either
 * that set or the prepared rows in batchPreparedStatements before executeBatch, passes an
 * invocation info to HANDLER and suspends action executions. Afterwards it reports the response or
 * fault, empties the set and resumes.
 */
package com.raldevik.nanoagent.jdbc.wldf;

import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.jdbc.bootstrap.JdbcInvocationInfoBase;
import com.raldevik.nanoagent.jdbc.bootstrap.PreparedStatementMetadata;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.sql.BatchUpdateException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

public class JdbcStatementBatch {
    /**
     * Records the SQL of each addBatch call on a plain statement; preProcess does nothing.
     */
    public static class StoreAddBatch extends JdbcAroundAction {

        @Override
        public void preProcess(LocalHolder holder, BTMActionState state) {
        }

        @Override
        public void postProcess(LocalHolder holder, BTMActionState state, Throwable t) {
            String sqlQuery = null;
            Object thisObj = getThis(holder, state);

            // Objects tracked as prepared statements are skipped, so their rows are kept only in
            // batchPreparedStatements.
            if (preparedStatements.containsKey(thisObj)) return;

            // With no argument, sqlQuery stays null and null is added to the set.
            if (getParamCount(holder, state) > 0) {
                sqlQuery = (String)getParam(holder, state, 0);
            }
            updateBatchStatements(thisObj, sqlQuery);
        }

        /**
         * A set holds one copy of each string, so repeated SQL collapses: addBatch("A"),
         * addBatch("A"), addBatch("B") leaves {A, B}, a size of 2 for three rows.
         */
        private void updateBatchStatements(Object thisObj, String sqlQuery) {
            Set<String> queries = batchStatements.get(thisObj);
            if (null == queries) {
                queries = new HashSet<String>();
            }
            queries.add(sqlQuery);
            batchStatements.put(thisObj, queries);
        }

        @Override
        public String getUrlInternal(LocalHolder holder, BTMActionState state) {
            return JdbcStatementExecute.getUrlInternalImpl(holder, state);
        }
    }

    /**
     * After a clear-batch call, empties the statement's SQL set but keeps its entry in
     * batchStatements.
     */
    public static class StoreStatementClearBatch extends JdbcAroundAction {

        @Override
        public void preProcess(LocalHolder holder, BTMActionState state) {
        }

        @Override
        public void postProcess(LocalHolder holder, BTMActionState state, Throwable t) {
            Object thisObj = getThis(holder, state);
            clearBatchStatements(thisObj);
        }

        private void clearBatchStatements(Object thisObj) {
            Set<String> queries = batchStatements.get(thisObj);
            if (queries != null) {
                queries.clear();
                batchStatements.put(thisObj, queries);
            }
        }

        @Override
        public String getUrlInternal(LocalHolder holder, BTMActionState state) {
            return JdbcStatementExecute.getUrlInternalImpl(holder, state);
        }
    }

    /**
     * On close, removes the statement from all three shared maps and empties the prepared-batch
     * map that was removed.
     */
    public static class StoreStatementClose extends JdbcStatelessAction {
        @Override
        public void process(LocalHolder holder) {
            Object thisObj = getThis(holder);
            batchStatements.remove(thisObj);
            preparedStatements.remove(thisObj);
            Map<String, PreparedStatementMetadata> queries =
                batchPreparedStatements.remove(thisObj);
            if (null != queries) {
                queries.clear();
            }
        }
    }

    /**
     * Reports executeBatch on a statement. The SQL comes from the plain batch set when one exists
     * and otherwise from the prepared rows.
     */
    public static class LogStatementExecuteBatch extends JdbcAroundAction {
        private static boolean _warningLoggedOnce = false;

        @Override
        public void preProcess(LocalHolder holder, BTMActionState state) {
            if (actionExecutionsSuspended()) return;
            Object stmt = getThis(holder, state);
            Set<String> queries = batchStatements.get(stmt);
            Map<String, PreparedStatementMetadata> preQueries = batchPreparedStatements.get(stmt);
            // The operation label depends only on whether prepared rows exist, even when the plain
            // set supplies the text.
            boolean prepBatch = preQueries != null;

            String queryToLog = null;
            String paramToLog = null;
            // For a plain batch, the joined SQL also serves as the parameter content.
            if (queries != null) {
                queryToLog = getQueriesToLog(queries);
                paramToLog = queryToLog;
            } else if (preQueries != null) {
                queryToLog = getQueriesToLog(preQueries.keySet());

                // Prepared rows are removed here, before the call, so the statement's next
                // prepared batch starts empty.
                batchPreparedStatements.remove(stmt);
                paramToLog = getParameterToLog(preQueries.values());
            }

            // With neither source there is nothing to report, and executions are left unsuspended.
            if (queryToLog == null) {
                LogSQLNull("executeBatch");
                return;
            }

            JdbcInvocationInfoBase info = null;
            try {
                info =
                        populateInvocationInfo(holder, state, prepBatch ? "executePrepStmtBatch" : "executeBatch");
            } catch (Throwable t) {
                HANDLER.logThrowable(LOGGER, Level.WARNING, "executeBatch: create invocation info failed",
                        t);
            }

            if (info != null) {
                try {
                    info.textToLog = queryToLog;
                    info.parameterContent = paramToLog;
                    HANDLER.handleRequest(info);
                    state.context = info;
                } finally {
                    suspendActionExecutions();
                }
            }
        }

        @Override
        public void postProcess(LocalHolder holder, BTMActionState state, Throwable t) {
            JdbcInvocationInfoBase info = (JdbcInvocationInfoBase)state.context;
            if (info != null) {
                try {
                    if (t != null) {
                        // The set's size counts distinct SQL strings, so it can be lower than the
                        // number of rows sent; it goes with the exception into additionResponse.
                        if (t instanceof BatchUpdateException) {
                            Object stmt = getThis(holder, state);
                            Set<String> queries = batchStatements.get(stmt);
                            int queriesCount = 0;
                            if (queries != null) {
                                queriesCount = queries.size();
                                queries.clear();
                            }
                            info.additionResponse =
                                getAdditionalResponseText((BatchUpdateException)t, queriesCount);
                        }
                        HANDLER.handleFault(info, t);
                    } else {
                        info.success();
                        // The set is emptied but kept, so the statement's next batch starts with
                        // no SQL.
                        Set<String> queries = batchStatements.get(getThis(holder, state));
                        if (queries != null) {
                            queries.clear();
                        }
                        Object result = holder.ret;
                        HANDLER.handleResponse(info, result);
                    }
                } finally {
                    resumeActionExecutions();
                }
            }
        }

        @Override
        public String getUrlInternal(LocalHolder holder, BTMActionState state) {
            return JdbcStatementExecute.getUrlInternalImpl(holder, state);
        }
    }
}
