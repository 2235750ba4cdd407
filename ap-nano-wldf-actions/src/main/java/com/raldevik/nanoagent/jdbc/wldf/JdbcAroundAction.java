package com.raldevik.nanoagent.jdbc.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMAroundAction;
import com.raldevik.nanoagent.jdbc.bootstrap.IJdbcOperations;
import com.raldevik.nanoagent.jdbc.bootstrap.JdbcCommonInfo;
import com.raldevik.nanoagent.jdbc.bootstrap.JdbcInvocationInfo;
import com.raldevik.nanoagent.jdbc.bootstrap.JdbcInvocationInfoBase;
import com.raldevik.nanoagent.jdbc.bootstrap.JdbcUtils;
import com.raldevik.nanoagent.jdbc.bootstrap.PreparedStatementMetadata;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Common parent class for all JDBC around actions. <p>
 *
 * It contains common fields and methods for JDBC instrumentation.
 */
public abstract class JdbcAroundAction extends BTMAroundAction implements JdbcCommonInfo
{
  /**
   * Name of the exclusion flag.
   */
  protected static final String EXCLUSION_NAME = "JDBC_EXCLUSION";

  /**
   * Template method, which should be overriden by subclasses to extract JDBC URL.
   *
   * @param localHolder {@link LocalHolder} object.
   * @param btmActionState {@link BTMActionState} object.
   * @return JDBC ULR from the instrumentation point.
   */
  abstract public String getUrlInternal(LocalHolder localHolder, BTMActionState btmActionState);

  @Override
  public Logger getLogger()
  {
    return LOGGER;
  }

  /**
   * Extract JDBC ULR from the given instrumentation point. <br/>
   *
   * It is a wrapper over {@link JdbcAroundAction#getUrlInternal(LocalHolder, BTMActionState)}. Makes sure that
   * we don't get infinite recursion: a nested call on the same thread while the URL is being extracted returns null.
   *
   * @param localHolder {@link LocalHolder} object.
   * @param btmActionState {@link BTMActionState} object.
   * @return JDBC ULR from the instrumentation point.
   */
  public String getUrl(LocalHolder localHolder, BTMActionState btmActionState)
  {
    String retval = null;

    // Null (never set on this thread) and false both mean no URL extraction is in progress.
    Boolean invokedHere = (Boolean)invokedByNanoagent.get();
    if (invokedHere == null || !invokedHere)
    {
      // The flag is set around getUrlInternal so that instrumented JDBC calls it makes on this
      // thread see it and return null instead of recursing.
      invokedByNanoagent.set(true);
      try
      {
        retval = getUrlInternal(localHolder, btmActionState);
      }
      finally
      {
        invokedByNanoagent.set(false);
      }
    }

    return retval;
  }

  /**
   * Create {@link JdbcInvocationInfoBase} object
   * based on the given parameters and {@link LocalHolder}, {@link BTMActionState} objects.
   *
   * @param localHolder {@link LocalHolder} object.
   * @param btmActionState {@link BTMActionState} object.
   * @param operationName operation name.
   * @return {@link JdbcInvocationInfoBase} object, or null if no JDBC URL was found.
   */
  protected JdbcInvocationInfoBase populateInvocationInfo(LocalHolder localHolder, BTMActionState btmActionState,
                                                          String operationName)
  {
    // A null URL, including one from a nested call, means nothing is recorded for this call.
    String jdbcUrl = getUrl(localHolder, btmActionState);

    if (jdbcUrl == null)
    {
      return null;
    }

    // Arrival time is taken when the info is built, which for the actions shown is in preProcess,
    // before the instrumented call runs.
    JdbcInvocationInfoBase invocationInfo = new JdbcInvocationInfo(operationName, null, null, IJdbcOperations.class, "CLIENT_SERVER");
    invocationInfo.arriveTime   = HANDLER.currentTimeMillis();
    invocationInfo.dmsMetricData = HANDLER.getDMSMetricData();
    invocationInfo.jdbcUrl      = jdbcUrl;
    invocationInfo.props        = getProps(localHolder, btmActionState);
    // Caller class and method come from the join point, that is, the code that made the JDBC call.
    invocationInfo.callerClass  = localHolder.jp.getCallerClassName();
    invocationInfo.callerMethod = localHolder.jp.getCallerMethodName();

    return invocationInfo;
  }

  /**
   * Returns properties from the second parameter of the target instrumentation point.
   * If no properties found returns null.
   * @param localHolder {@link LocalHolder} object.
   * @param btmActionState {@link BTMActionState} object.
   * @return {@link Map} object with properties if exists or null.
   */
  protected static Map getProps(LocalHolder localHolder, BTMActionState btmActionState)
  {
    Map props = null;
    // Index 1 is the second parameter; anything that is not a Map, null included, yields null.
    Object propsParam = getParam(localHolder, btmActionState, 1);

    if (propsParam != null && propsParam instanceof Map)
    {
      props = (Map)propsParam;
    }
    return props;
  }

  /**
   * Returns URL of the given JDBC connection.
   *
   * @param connection JDBC connection for which URL is needed.
   * @return URL for given connection.
   * @throws SQLException if the URL could not be retrieved.
   */
  public static String getUrl(final Connection connection) throws SQLException
  {
    return JdbcUtils.getUrl(connection);
  }

  /**
   * Describes which batch entries failed. When there is one update count per request, each
   * negative count is listed by its zero-based index: counts {1, -3, 1, -3} for a batch of 4 give
   * "[1][3]". Otherwise the counts cover only the requests before processing stopped, and the next
   * one is reported as failed: 2 counts give "3th request from the batch failed processing".
   */
  protected static String getAdditionalResponseText(final BatchUpdateException throwable, final int batchReqSize)
  {
    final StringBuilder textToLog = new StringBuilder();
    final int[] updateCounts = throwable.getUpdateCounts();
    final int updateCountSize = updateCounts.length;

    if(updateCountSize == batchReqSize)
    {
       final StringBuilder failedReqNos = new StringBuilder();
       for (int i = 0; i < updateCountSize; i++)
       {
        if (updateCounts[i]<0)
        {
          failedReqNos.append("[");
          failedReqNos.append(i);
          failedReqNos.append("]");
        }
       }
      textToLog.append("The following requests from the batch failed processing: ");
      textToLog.append(failedReqNos.toString());
    }
    else
    {
      textToLog.append(updateCountSize+1);
      textToLog.append("th request from the batch failed processing");
    }
    return textToLog.toString();
  }

  /**
   * Returns string representation of the given queries collection,
   * each query enclosed in brackets.
   *<p>For one query only - no delimiter is appended.</p>
   *
   * @param queries Collection of all queries being logged.
   */
  protected static String getQueriesToLog(final Collection queries)
  {
    StringBuilder sb = new StringBuilder();
    // One query is written bare and several are each put in brackets: ["a"] gives "a", ["a", "b"]
    // gives "[a][b]", and an empty collection gives "".
    if(queries.size() == 1)
    {
        sb.append(queries.toArray()[0].toString());
    }
    else
    {
      for (Object item : queries)
      {
        sb.append("[");
        sb.append(item.toString());
        sb.append("]");
      }
    }
    return sb.toString();
  }

  /**
   * Returns string representation of the parameters of the given queries,
   * the parameters of each query enclosed in brackets.
   * <p>For one query only - no delimiter is appended.</p>
   * @param queries Collection of {@link PreparedStatementMetadata} objects.
   */
  protected static String getParameterToLog(final Collection queries)
  {
    StringBuilder sb = new StringBuilder();
    if(queries.size() == 1)
    {
      // Every element must be a PreparedStatementMetadata; anything else fails the cast.
      sb.append(((PreparedStatementMetadata)queries.toArray()[0]).paramsToString());
    }
    else
    {
      for (Object item : queries)
      {
        String params = ((PreparedStatementMetadata)item).paramsToString();
        sb.append("[");
        sb.append(params);
        sb.append("]");
      }
    }
    return sb.toString();
  }
  /**
   * Returns the invocation handler for the JDBC actions.
   *
   * @return {@link InvocationHandler} for JDBC actions.
   */
  @Override
  protected InvocationHandler getInvocationHandler() {
    return HANDLER;
  }

  /**
  * @return True, if Jdbc actions temporarily suspended.
  */
  protected boolean actionExecutionsSuspended()
  {
    // Suspension is a named exclusion shared by all JDBC actions. While it is marked, actions that
    // check it skip their work, so JDBC calls made inside one already being recorded are not
    // recorded again.
    return super.shortCircuit(EXCLUSION_NAME);
  }

  /**
  * Temporarily suspends Jdbc action executions.
  */
  protected void suspendActionExecutions()
  {
    markExclusion(EXCLUSION_NAME);
  }

  /**
  * Resumes suspended Jdbc action executions.
  */
  protected void resumeActionExecutions()
  {
    unmarkExclusion(EXCLUSION_NAME);
  }

  /**
   * Returns string representation of the current call stack, one item per line.
   * @return String representation of the current call stack, one item per line.
   */
  protected String getCallStack()
  {
    StackTraceElement[] elements = Thread.currentThread().getStackTrace();
    // Initial capacity assumes about 50 characters per frame; the trace also includes
    // getStackTrace and this method.
    StringBuilder sb = new StringBuilder(elements.length*50);
    for(StackTraceElement element: elements)
    {
      sb.append(element.toString()).append("\n");
    }
    return sb.toString();
  }

  /**
   * Logs a message about a null SQL query.
   * @param action string describing where the query is null.
   */
  protected void LogSQLNull(String action)
  {

    // An action without an entry in the map is logged at WARNING on every call.
    if(needLogSQLNullMap.get(action)==null)
    {
      // this should never be triggered
      LOGGER.log(Level.WARNING,String.format("%s: is not expected.\n %s ", action, getCallStack()));
    }
    else if(LOGGER.isLoggable(Level.FINEST))
    {
     // With FINEST enabled, every null query is logged with its stack.
     LOGGER.log(Level.FINEST,String.format("%s: query to log is null, such observations will be ignored.\n %s ", action, getCallStack()));
    }
    else
    {
     // Without FINEST, only the first null query per action is warned about. compareAndSet lets
     // just one thread win when several see true at the same time.
     AtomicBoolean actionBoolean = (AtomicBoolean)needLogSQLNullMap.get(action);
     if(actionBoolean.get() && (actionBoolean.compareAndSet(true,false)))
       {
         LOGGER.log(Level.WARNING,String.format("This is a debug message.\n %s: query to log is null, this observation will be ignored.\n %s", action, getCallStack()));
       }
    }
  }
}
