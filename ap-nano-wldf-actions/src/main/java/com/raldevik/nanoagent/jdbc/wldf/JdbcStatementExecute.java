/*
 * Reports plain statement executions whose first argument is the SQL text, and supplies the URL
 * lookup that the around actions here delegate to. LogStatementExecute builds an invocation info
 * before the call, hands it to HANDLER and suspends action executions. After the call it reports
 * the result or fault and resumes.
 */
package com.raldevik.nanoagent.jdbc.wldf;

import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMAroundAction;
import com.raldevik.nanoagent.jdbc.bootstrap.JdbcCommonInfo;
import com.raldevik.nanoagent.jdbc.bootstrap.JdbcInvocationInfoBase;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;

public class JdbcStatementExecute {
    public static class LogStatementExecute extends JdbcAroundAction {
        private static boolean _warningLoggedOnce = false;

        @Override
        public void preProcess(LocalHolder holder, BTMActionState state) {
            if (actionExecutionsSuspended()) return;
            // Argument 0 must be a String. A null SQL is reported through LogSQLNull and nothing
            // is suspended.
            String queryToLog = (String)getParam(holder, state, 0);
            if (queryToLog == null) {
                LogSQLNull("executeQuery");
                return;
            }
            JdbcInvocationInfoBase info = null;
            try {
                // The operation is labelled executeQuery whichever executing method was
                // intercepted.
                info = populateInvocationInfo(holder, state, "executeQuery");
            } catch ( Throwable t ) {
                HANDLER.logThrowable( LOGGER, Level.WARNING, "executeQuery: create invocation info failed.",
                                      t );
            }
            if (info != null) {
                try {
                    info.textToLog = queryToLog;
                    // The SQL serves as both the logged text and the parameter content.
                    info.parameterContent = queryToLog;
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

    /**
     * Finds the database URL for the connection that owns the target object, which must be a
     * java.sql.Statement. An SQLException raised along the way is logged at FINE with the
     * error-in-retrieving-url text, and null is returned.
     */
    static protected String getUrlInternalImpl(LocalHolder holder, BTMActionState state) {
        String url = null;
        try {
            Connection connection = ((Statement)BTMAroundAction.getThis(holder, state)).getConnection();
            url = JdbcAroundAction.getUrl(connection);
        } catch (SQLException e) {
            JdbcCommonInfo.LOGGER.log(Level.FINE, JdbcCommonInfo.HANDLER.getTextStrict("error-in-retrieving-url"), e);
        }
        return url;
    }
}
