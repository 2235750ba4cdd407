/*
 * Reports JDBC connection opening and closing to the shared invocation handler, with the JDBC URL
 * as the logged text. Each action builds an invocation info in preProcess and hands it to
 * postProcess through btmActionState.context, and postProcess does nothing when no info was
 * stored. Creation suspends all JDBC actions between its preProcess and postProcess, so nested
 * instrumented JDBC calls inside the driver are not reported. Each successful creation adds its
 * URL to discoveredDBs, and closes are reported only for URLs in that set or for URLs with the
 * dummy prefix.
 */
package com.raldevik.nanoagent.jdbc.wldf;

import com.raldevik.nanoagent.bootstrap.wldfsupport.ActionUtils;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.jdbc.bootstrap.JdbcInvocationInfoBase;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;

import javax.sql.DataSource;

public class JdbcConnectionLogging
{
  /**
   *  Logs the creation of a {@link Connection}; the JDBC URL is taken from the first parameter.
   */
  public static class LogConnectionCreate extends JdbcAroundAction
  {
    public void preProcess(LocalHolder localHolder, BTMActionState btmActionState)
    {
      // This is true, for example, when this creation runs nested inside another creation that is
      // being reported. No info is stored here, so postProcess does not resume the suspension that
      // the outer call holds.
      if (actionExecutionsSuspended())
      {
        return;
      }

      JdbcInvocationInfoBase info = null;
      try
      {
        // This returns null when getUrl finds no URL, and then nothing is reported and nothing is
        // suspended.
        info = populateInvocationInfo(localHolder, btmActionState, "createConnection");
      }
      catch (Throwable t)
      {
        HANDLER.logThrowable(LOGGER, Level.WARNING, "createConnection: create invocation info failed", t);
      }

      // Suspend action executions only if invocation info was populated
      if (info != null)
      {
        try
        {
          info.textToLog = info.jdbcUrl;
          info.isSQL = false;
          btmActionState.context = info;
        }
        finally
        {
          // Suspension happens only once info exists, and it is paired with the resume in
          // postProcess, which runs only when context holds info.
          suspendActionExecutions();
        }
      }
    }

    public void postProcess(LocalHolder localHolder, BTMActionState btmActionState, Throwable throwable)
    {
      JdbcInvocationInfoBase info = (JdbcInvocationInfoBase) btmActionState.context;
      if(info == null)
      {
        return;
      }

      try
      {
        Object connection = localHolder.ret;
        // The request is reported here rather than in preProcess. So a creation that returns null
        // without throwing reports nothing, but it still resumes.
        if (throwable != null)
        {
          HANDLER.handleRequest(info);
          HANDLER.handleFault(info, throwable);
        }
        else if (connection != null)
        {
          HANDLER.handleRequest(info);
          info.success();
          HANDLER.handleResponse(info,connection);
          // Recording the URL lets LogConnectionClose report closes for this database later.
          discoveredDBs.add(info.jdbcUrl);
        }
      }
      finally
      {
        resumeActionExecutions();
      }
    }

    public String getUrlInternal(LocalHolder localHolder, BTMActionState btmActionState)
    {
      String url = (String)getParam(localHolder, btmActionState, 0);
      return url;
    }
  }

  public static class LogConnectionClose extends JdbcAroundAction
  {
    public void preProcess(LocalHolder localHolder, BTMActionState btmActionState)
    {
      Connection con = (Connection)getThis(localHolder, btmActionState);
      try
      {
        // Closing a null or already closed connection is not reported. An SQLException from
        // isClosed also skips reporting.
        if (con == null || con.isClosed())
        {
          return;
        }
      }
      catch (SQLException e)
      {
        if (LOGGER.isLoggable(Level.FINEST))
        {
          HANDLER.logThrowable(LOGGER, Level.FINEST, "", e);
        }
        return;
      }

      JdbcInvocationInfoBase info = null;
      try
      {
        info = populateInvocationInfo(localHolder, btmActionState, "closeConnection");
      }
      catch(Throwable t)
      {
        HANDLER.logThrowable(LOGGER, Level.WARNING, "closeConnection: create invocation info failed.", t);
      }

      if (info != null)
      {
        String url = info.jdbcUrl;

        // info is non-null only when a URL was found, so url is never null here. A close on an
        // unknown database without the dummy prefix is ignored.
        if ( !discoveredDBs.contains(url) && !url.startsWith("jdbc:raldevik:dummy:") )
        {
          return;
        }

        info.textToLog = url;
        info.isSQL = false;
        // Unlike creation, the close request is reported before the close runs, and postProcess
        // adds only the outcome.
        HANDLER.handleRequest(info);
        btmActionState.context = info;
      }
    }

    public void postProcess(LocalHolder localHolder, BTMActionState btmActionState, Throwable throwable)
    {
      JdbcInvocationInfoBase info = (JdbcInvocationInfoBase) btmActionState.context;
      if (info != null)
      {
        if (throwable != null)
        {
          HANDLER.handleFault(info, throwable);
        }
        else
        {
          Object ret = localHolder.ret;
          info.success();
          HANDLER.handleResponse(info, ret);
        }
      }
    }

    public String getUrlInternal(LocalHolder localHolder, BTMActionState btmActionState)
    {
      Connection connection;
      String url = null;

      try
      {
        Object conn = ActionUtils.getThis(localHolder, btmActionState.args);
        // When the instrumented object is a DataSource, the connection is taken from the call's
        // return value; otherwise the object is the connection itself.
        if (DataSource.class.isAssignableFrom(conn.getClass()))
        {
          connection = (Connection)localHolder.ret;
        }
        else
        {
          connection = (Connection)conn;
        }
        if (connection != null)
        {
          url = getUrl(connection);
        }
        else
        {
          LOGGER.log(Level.WARNING, HANDLER.getTextStrict("error-in-retrieving-url"));
        }
      }
      catch (SQLException e)
      {
        // A failed URL lookup returns null, which makes populateInvocationInfo return null, so the
        // close is not reported.
        LOGGER.log(Level.FINE, HANDLER.getTextStrict("error-in-retrieving-url"), e);
      }

      return url;
    }
  }
}
