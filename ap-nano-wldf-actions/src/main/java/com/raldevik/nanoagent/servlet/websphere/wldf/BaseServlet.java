/*
 * Around-advice for servlet service calls that opens a server-side invocation record before the
 * servlet runs and completes it afterward. preProcess returns early when there is no handler, when
 * a caller is already active, when the service is off, or when the target's package is excluded.
 * Otherwise it wraps the request, response and selected cookies in an InvocationInfo, asks the
 * handler to start the request, and stores the record in the action state's context. postProcess
 * reads that context back and does work only when preProcess recorded that it created the caller,
 * so both calls must share one action state.
 */
package com.raldevik.nanoagent.servlet.websphere.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMAroundAction;
import com.raldevik.nanoagent.servlet.bootstrap.IServletInvocationHandler;
import com.raldevik.nanoagent.servlet.websphere.bootstrap.ServletCommonInfo;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class BaseServlet 
{  
  public static class ServletAction 
    extends BTMAroundAction
    implements ServletCommonInfo 
  {     
    @Override
    public Logger getLogger()
    {
      return LOGGER;
    }
    
    @SuppressWarnings("empty-statement")
    public void preProcess(LocalHolder localHolder, BTMActionState diagnosticsActionState) 
    {
      // The shared HANDLER is read once into a local so every check below uses the same instance.
      IServletInvocationHandler invocationHandler = HANDLER;
      Logger logger = getLogger();
      ServletRequest servletRequest = null;
      ServletResponse servletResponse = null;
      InvocationInfo invocationInfo = null;
      try 
      {
        if (invocationHandler == null) 
        {
          logger.log(Level.SEVERE, "No handler configured for the action class " + getClass().getName());  
          return;
        } //end of if ()
        
        // An active caller means the handler is already tracking an invocation, so this nested
        // call adds nothing. A disabled service also skips all tracing, and neither case sets the
        // context, so postProcess returns at once.
        if (invocationHandler.callerExists() || !invocationHandler.isServiceOn())
        {
          return;            
        } // end of if ()                  
        
        if (logger.isLoggable(Level.FINER))
        {
          logger.log(Level.FINER, "Servlet observer processing request for callee class:" + getThis(localHolder, diagnosticsActionState).getClass().getName());
          if (getThis(localHolder, diagnosticsActionState).getClass().getSuperclass() != null) 
          {
            logger.log(Level.FINER, "Servlet observer processing request for class with super:" + getThis(localHolder, diagnosticsActionState).getClass().getSuperclass().getName());            
          }                    
        }        
       
        // getPackage can return null for the instrumented object's class; in that case no package
        // exclusion applies.
        Package pkg = getThis(localHolder, diagnosticsActionState).getClass().getPackage();      
        
        if (pkg != null && excludedPackages.contains(pkg.getName()))
        {
          return;
        } // end of if ()
                  
        if (logger.isLoggable(Level.FINEST)) 
        { 
          logger.log(Level.FINEST, "Servlet Observer on thread (" + Thread.currentThread().getId() + ") " + Thread.currentThread().getName() + " has commenced processing");
        }
        
        // Becomes true only when this call's handleRequest created the caller, so postProcess
        // removes only a caller this call owns.
        boolean removeCaller = false;
        
        // Arguments 0 and 1 of the instrumented method are taken as request and response; a method
        // with other argument types fails the cast, which the outer catch logs at WARNING.
        servletRequest = (ServletRequest) getParam(localHolder, diagnosticsActionState, 0);
        servletResponse = (ServletResponse) getParam(localHolder, diagnosticsActionState, 1);
        
        if (logger.isLoggable(Level.FINER) && servletRequest instanceof HttpServletRequest) 
        {
          logger.log(Level.FINER, "" + "Servlet Observer on thread (" + Thread.currentThread().getId() + ") " + Thread.currentThread().getName() + 
              " processing request with URL: " + ((HttpServletRequest) servletRequest).getRequestURL());
        } // end of if()    
        
        try 
        {
        
          invocationInfo = new InvocationInfo(null, null, null, null, "SERVER");
          invocationInfo.put("SERVLET_REQUEST", servletRequest);
          invocationInfo.put("SERVLET_RESPONSE", servletResponse);                    
           
          // When population returns false, nothing is stored in the context and postProcess
          // returns early.
          if (invocationHandler.populateInvocationInfo(invocationInfo)) 
          {                                              
            if(servletRequest instanceof HttpServletRequest)
            {                          
              Cookie[] cookies = ((HttpServletRequest)servletRequest).getCookies();
              
              if(cookies != null)
              {
                for(int i=0;i<cookies.length;i++)
                {
                  String cName = cookies[i].getName();
                 
                  // ORA_UCM_INFO is copied whenever present, but JSESSIONID only when a session
                  // already exists and is not new; getSession(false) never creates one.
                  if("ORA_UCM_INFO".equals(cName))
                  {
                    invocationInfo.put("ORA_UCM_INFO", cookies[i].getValue());
                  } else if("JSESSIONID".equals(cName))
                  {
                    HttpSession session = ((HttpServletRequest)servletRequest).getSession(false);
                    
                    if(session != null && (session.isNew() == false))
                    {
                      invocationInfo.put("JSESSIONID", cookies[i].getValue());
                    }
                    
                  }
                }
              }                              
            }
            
            // Checked again after population: handleRequest runs only with no caller, and
            // removeCaller is set only when a caller appears afterwards, for example absent before
            // and present after gives true.
            if (!invocationHandler.callerExists()) 
            {
              invocationHandler.handleRequest(invocationInfo);
              
              if (invocationHandler.callerExists()) 
              {
                removeCaller = true;
              } // end of if ()
            } // end of if ()
                
            if (removeCaller)
            {
              invocationInfo.put("SERVLET_REMOVE_CALLER", Boolean.TRUE);              
            } else
            {
              invocationInfo.put("SERVLET_REMOVE_CALLER", Boolean.FALSE);              
            } // end of if ()
             
            // The context is the only link to postProcess, which reads this record back.
            diagnosticsActionState.context = invocationInfo;          
          }
        } catch (Throwable th) 
        { 
          if (logger.isLoggable(Level.FINER)) 
          {
            logger.log(Level.FINER, "Servlet app observer has detected a problem in pre-servlet processing.", th);
          }                  
        }
      } catch (Throwable wldfExc) 
      {
        logger.log(Level.WARNING, "Servlet app observer has detected a problem in processing", wldfExc);
      }      
    } // end of preProcess()
      
    @SuppressWarnings("empty-statement")
    public void postProcess(LocalHolder localHolder, BTMActionState diagnosticsActionState, Throwable thrown)   
    {
      InvocationHandler invocationHandler = HANDLER;
      Logger logger = getLogger();
      // Null when preProcess returned early or failed before assigning the context.
      InvocationInfo invocationInfo = (InvocationInfo) diagnosticsActionState.context;
      
      try 
      {              
        if (invocationHandler == null || invocationInfo == null) 
        {
          return;
        } // end of if ()
                    
        // The default false covers a record that never got the key.
        boolean removeCaller = invocationInfo.get("SERVLET_REMOVE_CALLER", false).booleanValue();
        
        if (removeCaller) 
        {
          if (thrown != null)
          {
            // The servlet's throwable travels inside the record, since handleResponse is given
            // null as its second argument.
            invocationInfo.put("SERVLET_FAULT_DETECTED", thrown);                      
          } // end of if ()
          try
          {
            invocationHandler.handleResponse(invocationInfo, null);
          } catch (Throwable e)
          {
            logger.log(Level.WARNING, "Servlet app observer has detected a problem in processing the request post servlet execution.", e);            
          } finally 
          {          
            // Running in finally removes the caller even when handleResponse throws; otherwise
            // later preProcess calls would see callerExists and skip tracing.
            if (invocationHandler.callerExists() && removeCaller)  
            {      
              invocationHandler.removeTheCaller();       
            } // end of if ()
          } // end of try-catch-finally
        } // end of if ()                
      } catch (Throwable wldfExc) 
      {
        logger.log(Level.WARNING, "Servlet app observer has detected a problem in processing", wldfExc);
      } 
      
    } // end of postProcess()
    
    /**
     * Returns the same HANDLER that preProcess and postProcess read directly.
     */
    protected InvocationHandler getInvocationHandler()
    {
      return HANDLER;
    }    
  } // end of class 
} // end of class ()
