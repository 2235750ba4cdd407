/*
 * Records the SQL and bound parameters of each prepared statement so that its execution can be
 * reported with that text. The create action stores a PreparedStatementMetadata for each returned
 * statement in preparedStatements. The set-value, clear-parameters and add-batch actions update
 * that entry, and add-batch also moves the current row into batchPreparedStatements under its SQL;
 * close drops both entries. The execute and execute-batch actions read this state before the call,
 * pass an invocation info to HANDLER, and after the call report a response or a fault. A pre step
 * that builds an info suspends action executions and the matching post step resumes them;
 * JdbcStatementBatch also reads and clears both maps.
 */
package com.raldevik.nanoagent.jdbc.wldf;

import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.jdbc.bootstrap.JdbcInvocationInfoBase;
import com.raldevik.nanoagent.jdbc.bootstrap.PreparedStatementMetadata;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.sql.BatchUpdateException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

public class JdbcPrepStatementExecute {
    /**
     * Runs around statement creation: the first argument and the returned object together become a
     * new preparedStatements entry.
     */
    public static class StorePrepStatementCreate extends JdbcAroundAction {
        @Override
        public void preProcess(LocalHolder holder, BTMActionState state) {
            // If executions are already suspended when creation starts, context stays null and
            // postProcess records nothing.
            if (actionExecutionsSuspended()) return;
            // TRUE marks that this call suspended executions, which tells postProcess that it must
            // record the statement and resume.
            state.context = Boolean.TRUE;
            // While suspended, actions that check actionExecutionsSuspended, such as the execute
            // loggers here, return early until postProcess resumes.
            suspendActionExecutions();
        }

        @Override
        public void postProcess(LocalHolder holder, BTMActionState state, Throwable t) {
            if (state.context != null && ((Boolean)state.context).booleanValue()) {
                try {
                    // Parameter 0 is taken to be the SQL text. The return value is the statement
                    // object that later set, batch and execute calls are looked up by.
                    String sqlQuery = (String)getParam(holder, state, 0);
                    Object prepStmt = holder.ret;

                    PreparedStatementMetadata prepStmtMetadata = new PreparedStatementMetadata(sqlQuery);
                    preparedStatements.put(prepStmt, prepStmtMetadata);

                    if(LOGGER.isLoggable(Level.FINEST)) {
                        LOGGER.log(Level.FINEST, String.format("[StorePrepStatementCreate][%s][%s]\n %s ", prepStmt, Thread.currentThread().getId(), getCallStack()));
                    }
                } finally {
                    // Resuming in finally pairs it with the suspend in preProcess, even when
                    // storing or logging throws.
                    resumeActionExecutions();
                }
            }
        }

        @Override
        public String getUrlInternal(LocalHolder holder, BTMActionState state) {
            return JdbcStatementExecute.getUrlInternalImpl(holder, state);
        }
    }

    /**
     * Single-callback action on close that forgets the statement in both prepared maps, so later
     * lookups for it find nothing.
     */
    public static class StorePrepStatementClose extends JdbcStatelessAction {
        @Override
        public void process(LocalHolder holder) {
            Object thisObj = getThis(holder);

            preparedStatements.remove(thisObj);
            batchPreparedStatements.remove(thisObj);
        }
    }

    /**
     * Writes each bound parameter into the statement's metadata after a setter returns; preProcess
     * does nothing.
     */
    public static class StorePrepStatementSetValue extends JdbcAroundAction {

        @Override
        public void preProcess(LocalHolder holder, BTMActionState state) {
        }

        @Override
        public void postProcess(LocalHolder holder, BTMActionState state, Throwable t) {
            Object prepStmt = getThis(holder, state);

            // A failed setter drops the whole metadata, so a later execute of this statement takes
            // the no-metadata path in LogPrepStatementExecute.
            if (t != null) {
                preparedStatements.remove(prepStmt);
                return;
            }

            // Setters with fewer than two arguments carry no index/value pair and are ignored.
            if (getParamCount(holder, state) < 2) return;

            // Argument 0 must be the Integer parameter index and argument 1 the value; a different
            // type at index 0 would throw here.
            Integer index = (Integer) getParam(holder, state, 0);
            Object value = getParam(holder, state, 1);
            PreparedStatementMetadata prepMetadata = preparedStatements.get(prepStmt);
            if (prepMetadata != null) {
                // For setNull the second argument is a SQL type code, not a value, so null is
                // stored instead: setNull(2, Types.VARCHAR) records null at index 2, not the type
                // number.
                if ("setNull".equals(holder.jp.getMethodName())) {
                    prepMetadata.addValue(index, null);
                } else {
                    prepMetadata.addValue(index, value);
                }
            }
        }

        @Override
        public String getUrlInternal(LocalHolder holder, BTMActionState state) {
            return JdbcStatementExecute.getUrlInternalImpl(holder, state);
        }
    }

    /**
     * After a clear-parameters call, empties the recorded values but keeps the metadata and its
     * SQL.
     */
    public static class StorePrepStatementClearParams extends JdbcAroundAction {

        @Override
        public void preProcess(LocalHolder holder, BTMActionState state) {
        }

        @Override
        public void postProcess(LocalHolder holder, BTMActionState state, Throwable t) {
            Object prepStmt = getThis(holder, state);

            PreparedStatementMetadata prepMetadata = preparedStatements.get(prepStmt);

            if (prepMetadata != null) {
                prepMetadata.clearValues();
            }
        }

        @Override
        public String getUrlInternal(LocalHolder holder, BTMActionState state) {
            return JdbcStatementExecute.getUrlInternalImpl(holder, state);
        }
    }

    /**
     * Each time a row is added to a prepared batch, moves the current parameter row into
     * batchPreparedStatements.
     */
    public static class StorePrepStatementAddBatch extends JdbcAroundAction {

        @Override
        public void preProcess(LocalHolder holder, BTMActionState state) {
        }

        @Override
        public void postProcess(LocalHolder holder, BTMActionState state, Throwable t) {
            Object prepStmt = getThis(holder, state);

            PreparedStatementMetadata prepMetadata = preparedStatements.get(prepStmt);
            if (prepMetadata != null) {
                // A new metadata built from the current one goes into the batch map, and the
                // original has its values reset for the next row.
                PreparedStatementMetadata newPrepMetaData = new PreparedStatementMetadata(prepMetadata);
                newPrepMetaData.addNewBatch();
                prepMetadata.resetAllValues();
                updateBatchStatements(prepStmt, newPrepMetaData);
            }
        }

        /**
         * Keys the statement's batch by SQL text. The first row for a SQL string is stored as
         * given, and each later row is merged into that entry with addMetaData. After three
         * addBatch calls on one statement, the map holds one key whose entry has absorbed the
         * second and third rows.
         */
        private void updateBatchStatements(Object thisObj, PreparedStatementMetadata prepMetadata) {
            Map<String, PreparedStatementMetadata> queries = batchPreparedStatements.get(thisObj);
            if (null == queries) {
                queries = new HashMap<String, PreparedStatementMetadata>();
            }
            if (queries.containsKey(prepMetadata.getSqlQuery())) {
                PreparedStatementMetadata existingMetaData = queries.get(prepMetadata.getSqlQuery());
                existingMetaData.addMetaData(prepMetadata);
            } else {
                queries.put(prepMetadata.getSqlQuery(), prepMetadata);
            }
            // Written back each time because a map created above is not stored until this put.
            batchPreparedStatements.put(thisObj, queries);
        }

        @Override
        public String getUrlInternal(LocalHolder holder, BTMActionState state) {
            return JdbcStatementExecute.getUrlInternalImpl(holder, state);
        }
    }

    /**
     * After a clear-batch call, drops the statement's whole batch map, so the next execute-batch
     * finds no rows.
     */
    public static class StorePrepStatementClearBatch extends JdbcAroundAction {

        @Override
        public void preProcess(LocalHolder holder, BTMActionState state) {
        }

        @Override
        public void postProcess(LocalHolder holder, BTMActionState state, Throwable t) {
            Object prepStmt = getThis(holder, state);
            clearBatchStatements(prepStmt);
        }

        private void clearBatchStatements(Object thisObj) {
            batchPreparedStatements.remove(thisObj);
        }

        @Override
        public String getUrlInternal(LocalHolder holder, BTMActionState state) {
            return JdbcStatementExecute.getUrlInternalImpl(holder, state);
        }
    }


    /**
     * Reports a single prepared-statement execution using the SQL and parameters recorded for that
     * statement.
     */
    public static class LogPrepStatementExecute extends JdbcAroundAction {

        @Override
        public void preProcess(LocalHolder holder, BTMActionState state) {
            // Skipped while executions are suspended; context stays null, so postProcess does
            // nothing.
            if (actionExecutionsSuspended()) return;

            Object prepStmt = getThis(holder, state);
            PreparedStatementMetadata prepMetadata = preparedStatements.get(prepStmt);
            String queryToLog = null;
            String paramsToLog = null;
            // The query text comes from the metadata's toString and the parameters from
            // paramsToString; they go to textToLog and parameterContent.
            if (prepMetadata != null) {
                queryToLog = getQueryToLog(prepMetadata);
                paramsToLog = getParamsToLog(prepMetadata);
            }

            // With no recorded metadata nothing is reported and executions are not suspended. At
            // FINEST the statement and the call stack are logged; otherwise LogSQLNull is used.
            if (prepMetadata == null) {
                if (LOGGER.isLoggable(Level.FINEST)) {
                    LOGGER.log(Level.FINEST, String.format("[%s][%s][%s]\n %s ", "executePrepStmt", prepStmt, Thread.currentThread().getId(), getCallStack()));
                } else {
                    LogSQLNull("executePrepStmt");
                }
                return;
            }

            JdbcInvocationInfoBase info = null;
            try {
                // A failure while building the info is logged as a warning and leaves info null,
                // so this execution goes unreported.
                info = populateInvocationInfo(holder, state, "executePrepStmt");
            } catch (Throwable t) {
                HANDLER.logThrowable(LOGGER, Level.WARNING, "executePrepStmt: create invocation info failed",
                                     t);
            }

            if (info != null) {
                try {
                    info.textToLog = queryToLog;
                    info.parameterContent = paramsToLog;
                    HANDLER.handleRequest(info);
                    // Context is set only once handleRequest returns; postProcess reads it to
                    // close the invocation.
                    state.context = info;
                } finally {
                    // This suspension is paired with resumeActionExecutions in postProcess.
                    suspendActionExecutions();
                }
            }
        }

        private static String getQueryToLog(PreparedStatementMetadata prepMetadata) {
            return prepMetadata.toString();
        }

        private static String getParamsToLog(PreparedStatementMetadata prepMetadata) {
            return prepMetadata.paramsToString();
        }

        @Override
        public void postProcess(LocalHolder holder, BTMActionState state, Throwable t) {
            // Context is null when preProcess returned early or built no info; in that case
            // nothing is reported or resumed.
            JdbcInvocationInfoBase info = (JdbcInvocationInfoBase)state.context;

            if (info != null) {
                try {
                    if (t != null) {
                        HANDLER.handleFault(info, t);
                    } else {
                        info.success();
                        // On success, the executed method's return value is handed on as the
                        // response.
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

    /**
     * Reports executeBatch on a prepared statement using the rows stored per SQL in
     * batchPreparedStatements, then removes them.
     */
    public static class LogPrepStatementExecuteBatch extends JdbcAroundAction {
        @Override
        public void preProcess(LocalHolder holder, BTMActionState state) {
            if (actionExecutionsSuspended()) return;
            Object prepStmt = getThis(holder, state);
            Map<String, PreparedStatementMetadata> queries = batchPreparedStatements.get(prepStmt);
            String queryToLog = null;
            String paramToLog = null;
            // The map's keys supply the SQL text and its values the rows' parameters, joined by
            // getQueriesToLog and getParameterToLog.
            if (queries != null) {
                queryToLog = getQueriesToLog(queries.keySet());
                paramToLog = getParameterToLog(queries.values());
            }
            if (queryToLog == null) {
                // Removed here so the next batch on this statement starts with no rows.
                batchPreparedStatements.remove(prepStmt);
                LogSQLNull("executePrepStmtBatch");
                return;
            }
            JdbcInvocationInfoBase info = null;
            try {
                info = populateInvocationInfo(holder, state, "executePrepStmtBatch");
            } catch (Throwable t) {
                HANDLER.logThrowable(LOGGER, Level.WARNING, "executePrepStmtBatch: create invocation info failed",
                                     t);
            }

            // Once an info exists, the rows stay in the map until postProcess removes them after
            // the call.
            if (info != null) {
                try {
                    info.textToLog = queryToLog;
                    info.parameterContent = paramToLog;
                    HANDLER.handleRequest(info);
                    state.context = info;
                } finally {
                    suspendActionExecutions();
                }
            } else {
                // Without an info, postProcess removes nothing, so the rows are dropped here
                // instead.
                batchPreparedStatements.remove(prepStmt);
            }
        }

        @Override
        public void postProcess(LocalHolder holder, BTMActionState state, Throwable t) {
            JdbcInvocationInfoBase info = (JdbcInvocationInfoBase)state.context;
            if (info != null) {
                // Removed after the batch runs so the next batch on this statement starts with no
                // rows.
                Map<String, PreparedStatementMetadata> queries = batchPreparedStatements.remove(getThis(holder, state));
                try {
                    if (t != null) {
                        // For a BatchUpdateException, the extra response text is built from the
                        // exception and the count of distinct SQL keys, not rows: three rows of
                        // one SQL count as 1.
                        if (t instanceof BatchUpdateException) {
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
