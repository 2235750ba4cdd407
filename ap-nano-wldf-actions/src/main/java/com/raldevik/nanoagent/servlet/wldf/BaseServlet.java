/*
 * WebLogic around-advice for servlet calls that opens a server-side invocation record before the
 * servlet runs and completes it afterward, with extra handling for excluded servlets, ADF user
 * activity data and ADF UI fault data. preProcess picks the Servlet 3 handler when the async API
 * is present and skips nested or short-circuited calls. For listed servlet classes it marks the
 * "SERVLET" exclusion; otherwise it builds an InvocationInfo from request, response and cookies,
 * calls handleRequest, and seeds adfuiMap, which the ADF UI actions fill during the request.
 * postProcess reads the record from the context and either unmarks the exclusion or merges and
 * clears adfuiMap, calls handleResponse and removes the caller.
 */
package com.raldevik.nanoagent.servlet.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMAroundAction;
import com.raldevik.nanoagent.servlet.bootstrap.IServletInvocationHandler;
import com.raldevik.nanoagent.servlet.bootstrap.ServletCommonInfo;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletRequest;
import javax.servlet.ServletRequestWrapper;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import oracle.adfinternal.view.rich.marshal.DefaultMarshalingService;

import weblogic.servlet.internal.ServletRequestImpl;
import weblogic.servlet.internal.ServletStubImpl;
import weblogic.servlet.internal.WebAppServletContext;

public class BaseServlet 
{  
  public static class ServletAction 
    extends BTMAroundAction
    implements ServletCommonInfo 
  {
    // cleared once DefaultMarshalingService fails to parse the UserActivityInfo parameter
    private static boolean marshalingServiceAvailable = true;

    // cleared once the servlet being called cannot be determined
    private static boolean weblogicRequestServletAvailable = true;

    /**
     * Set once by the static initializer; it chooses Servlet3HANDLER in getInvocationHandler and
     * gates async-mode marking.
     */
    private static boolean servlet3Available = false;

    static
    {  
      try
      {
        // Loading javax.servlet.AsyncContext is the test for the Servlet 3.0 API; a
        // ClassNotFoundException leaves the flag false.
        Class.forName("javax.servlet.AsyncContext");      
        servlet3Available = true;
      } catch (Exception ex)
      {
        // any exception means we cannot do Servlet 3
        servlet3Available = false;
      } // end of try-catch

      if (LOGGER.isLoggable(Level.FINEST))
      {
        LOGGER.log(Level.FINEST,
          String.format("servlet 3.0 available: %s", (servlet3Available ? "true" : "false")));
      } // end of if ()      
    } // end of static

    public void setAsyncMode(InvocationInfo invocationInfo, ServletRequest servletRequest) 
    {
      // servlet3Available is checked first so that isAsyncSupported, a Servlet 3 method, is not
      // called on an older API. Only async-capable requests get the flag and are placed in
      // invocationInfoLocal; other requests leave both untouched.
      if( servlet3Available && servletRequest.isAsyncSupported() )
      {
        invocationInfo.put("SERVLET_SUPPORT_ASYNC_MODE", Boolean.TRUE);
        invocationInfoLocal.set(invocationInfo);                  
      } // end of if ()      
    }    
    
    @Override
    public Logger getLogger()
    {
      return LOGGER;
    }
    
    @SuppressWarnings("empty-statement")
    public void preProcess(LocalHolder localHolder, BTMActionState diagnosticsActionState) 
    {
      // getInvocationHandler returns either Servlet3HANDLER or HANDLER, and the cast expects both
      // to implement IServletInvocationHandler.
      IServletInvocationHandler invocationHandler = (IServletInvocationHandler) getInvocationHandler();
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
        
        // A call with an active caller, or with the SERVLET category short-circuited, returns
        // without setting the context, so postProcess does nothing for it.
        if (invocationHandler.callerExists() || 
            shortCircuit("SERVLET")) {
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
       
        Package pkg = getThis(localHolder, diagnosticsActionState).getClass().getPackage();      
        
        if (pkg != null && excludedPackages.contains(pkg.getName()))
        {
          return;
        } // end of if ()
                  
        if (logger.isLoggable(Level.FINEST)) 
        { 
          logger.log(Level.FINEST, "Servlet Observer on thread (" + 
              Thread.currentThread().getId() + ") " + 
              Thread.currentThread().getName() + 
              " has commenced processing. [weblogicRequestServletAvailable="+weblogicRequestServletAvailable+"]");
        }
        
        // Becomes true only when this call's handleRequest created the caller, so postProcess
        // removes only a caller this call owns.
        boolean removeCaller = false;
        
        // Arguments 0 and 1 of the instrumented method are taken as request and response; other
        // argument types fail the cast and are logged by the outer catch.
        servletRequest = (ServletRequest) getParam(localHolder, diagnosticsActionState, 0);
        servletResponse = (ServletResponse) getParam(localHolder, diagnosticsActionState, 1);
  
        try 
        {
          // For an excluded servlet, only a SHORT_CIRCUIT record is stored. This lets postProcess
          // pair this markExclusion with unmarkExclusion, and handleRequest never runs.
          if (weblogicRequestServletAvailable && 
              isExcludedServlet(servletRequest, invocationHandler.getContainerVersion()))
          {          
            invocationInfo = new InvocationInfo(null, null, null, null, "SERVER");
            invocationInfo.put("SHORT_CIRCUIT", true);

            BTMAroundAction.markExclusion("SERVLET");
            
            diagnosticsActionState.context = invocationInfo;
            
            return;
          } // end of if ()
        } catch (Throwable thx)
        {
          if (logger.isLoggable(Level.FINER))
          {
            logger.log(Level.FINER, "The probe is unable to determine what Servlet is being called.  It will be unable to ignore specific servlet classes.", thx);
          }
          // Once the servlet lookup throws, the flag stays false for the life of the class, so no
          // later request is checked for excluded servlets.
          weblogicRequestServletAvailable = false;                    
        } // end of try-catch
                
        if (logger.isLoggable(Level.FINER) && servletRequest instanceof HttpServletRequest) 
        {
          logger.log(Level.FINER, "" + 
              "Servlet Observer on thread (" + 
              Thread.currentThread().getId() + ") " + 
              Thread.currentThread().getName()  + 
              " processing request with URL: " + 
              ((HttpServletRequest) servletRequest).getRequestURL() +
              " [weblogicRequestServletAvailable="+weblogicRequestServletAvailable+"]");
        } // end of if()    
        
        try 
        {
        
          invocationInfo = new InvocationInfo(null, null, null, null, "SERVER");
          invocationInfo.put("SERVLET_REQUEST", servletRequest);
          invocationInfo.put("SERVLET_RESPONSE", servletResponse);          
          
          // Without a populated record, nothing is stored unless SHORT_CIRCUIT was set, which the
          // else branch handles.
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
            
            if (!invocationHandler.callerExists()) 
            {
              // The key is read with a default of false, so a record without it skips user
              // activity capture.
              if (invocationInfo.get("GET_USER_ACTIVITY_INFO", false)) 
              {
                String userActivityInfoParameter = servletRequest.getParameter("oracle.adf.view.rich.monitoring.UserActivityInfo");

                if (userActivityInfoParameter != null) 
                {
                  // The marshaling service is tried first. On any failure it stores the raw string
                  // under USER_ACTIVITY_INFO_PARAMETER and clears the flag, so every later request
                  // stores the raw string directly. A parse result that is null or not a Map
                  // stores nothing.
                  if (marshalingServiceAvailable) 
                  {
                    try 
                    {
                      Object userActivityInfo = parseUserActivityInfo(userActivityInfoParameter);

                      if (userActivityInfo != null)
                      {
                        invocationInfo.put("USER_ACTIVITY_INFO", userActivityInfo);
                      } // end of if ()                        
                      
                    } catch (Throwable thx) 
                    {
                      if (logger.isLoggable(Level.FINER)) 
                      {
                        logger.log(Level.FINER, "Something went wrong while parsing UserActivityInfo parameter with DefaultMarshalingService.  " + 
                          "UserActivityInfoParser will be used instead.", thx);
                      } // end of if ()                        
                      marshalingServiceAvailable = false;
                      invocationInfo.put("USER_ACTIVITY_INFO_PARAMETER", userActivityInfoParameter);
                    } // end of try-catch
                  } else
                  {
                    invocationInfo.put("USER_ACTIVITY_INFO_PARAMETER", userActivityInfoParameter);
                  } // end of if ()
                } // end of if ()                      
              } // end of if ()

              // The async flag is added before handleRequest so the handler sees it.
              setAsyncMode(invocationInfo, servletRequest);  
              invocationHandler.handleRequest(invocationInfo);
              
              // adfuiMap gets a fresh map only when this call created the caller.
              // MESSAGE_COLLECTION_ENABLED is copied in because the ADF UI actions read it from
              // this map to decide whether to store session data, exception lists and stack
              // traces.
              if (invocationHandler.callerExists()) 
              {
                removeCaller = true;

                Map m = new HashMap();    
                if (invocationInfo.get("MESSAGE_COLLECTION_ENABLED", false))
                {
                  m.put("MESSAGE_COLLECTION_ENABLED", true);
                } // end of if ()                
                adfuiMap.set(m);                  
              } // end of if ()
            } // end of if ()
                
            // Stored in both outcomes so postProcess can read it; it is autoboxed to a Boolean.
            invocationInfo.put("SERVLET_REMOVE_CALLER", removeCaller);   
            
            // A SHORT_CIRCUIT entry added during population or handleRequest also marks the
            // exclusion, which postProcess later unmarks.
            if (invocationInfo.get("SHORT_CIRCUIT") != null) 
            {
              BTMAroundAction.markExclusion("SERVLET");
            } // end of if ()                
             
            diagnosticsActionState.context = invocationInfo;                    
          } // end of if (invocationHandler.populateInvocationInfo(invocationInfo)) 
          else if (invocationInfo.get("SHORT_CIRCUIT", false))
          {
            BTMAroundAction.markExclusion("SERVLET");
            
            diagnosticsActionState.context = invocationInfo;
          } // end of if     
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
      IServletInvocationHandler invocationHandler = (IServletInvocationHandler) getInvocationHandler();
      Logger logger = getLogger();
      // Null when preProcess returned early or failed before assigning the context.
      InvocationInfo invocationInfo = (InvocationInfo) diagnosticsActionState.context;
      
      try 
      {              
        if (invocationHandler == null || invocationInfo == null) 
        {
          return;
        } // end of if ()
        
        // A short-circuited record from either path in preProcess only unmarks the exclusion; no
        // response handling or caller removal follows.
        if (invocationInfo.get("SHORT_CIRCUIT") != null) 
        {
          BTMAroundAction.unmarkExclusion("SERVLET");
          return;
        } // end of if ()
        
        // The default false covers a record that never got the key.
        boolean removeCaller = invocationInfo.get("SERVLET_REMOVE_CALLER", false);
        
        if (removeCaller) 
        {        
          if (thrown != null)
          {
            // The servlet's throwable travels inside the record, since handleResponse is given
            // null as its second argument.
            invocationInfo.put("SERVLET_FAULT_DETECTED", thrown);
          } 
          
          // ADFUI_FAULT_OCCURRED is copied whenever the map is non-empty, even if it is absent.
          // For example, a map holding only MESSAGE_COLLECTION_ENABLED=true has size 1, so it puts
          // null. Details are copied only when the record itself has MESSAGE_COLLECTION_ENABLED
          // set.
          Map adfuiMapCopy = (Map)adfuiMap.get();
          
          if (adfuiMapCopy != null)
          {
            if (adfuiMapCopy.size() > 0) 
            {
              invocationInfo.put("ADFUI_FAULT_OCCURRED", adfuiMapCopy.get("ADFUI_FAULT_OCCURRED"));
              
              if (invocationInfo.get("MESSAGE_COLLECTION_ENABLED", false)) 
              {
                String unhandledException = (String)adfuiMapCopy.get("ADFUI_UNHANDLED_EXCEPTION");
                
                if (unhandledException != null)
                {
                  invocationInfo.put("ADFUI_UNHANDLED_EXCEPTION", unhandledException);
                } // end of if ()
              
                List exceptions = (List)adfuiMapCopy.get("ADFUI_EXCEPTIONS");
                
                if (exceptions != null) 
                {
                  invocationInfo.put("ADFUI_EXCEPTIONS", exceptions);
                } // end of if ()            
                
                Map applSessionMap = (Map)adfuiMapCopy.get("APPL_SESSION_MAP");
                
                if (applSessionMap != null)
                {
                  invocationInfo.put("APPL_SESSION_MAP", applSessionMap);
                }
              } // end of if ()                                  
            } // end of if ()              

            // Cleared whether empty or not, so a later request on this holder starts without stale
            // ADF data.
            adfuiMap.remove();            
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
        // The outer catch also clears adfuiMap, so a failure partway through the merge leaves no
        // data behind.
        if (adfuiMap != null)
        {
          adfuiMap.remove();
        } // end of if ()
        
        logger.log(Level.WARNING, "Servlet app observer has detected a problem in processing", wldfExc);
      }
    } // end of postProcess()
    
    protected InvocationHandler getInvocationHandler()
    {
      // The choice is fixed at class load by servlet3Available, so preProcess and postProcess
      // always get the same handler.
      return servlet3Available ? Servlet3HANDLER : HANDLER;
    }
   
    /**
     * Unmarshals the UserActivityInfo parameter with DefaultMarshalingService;
     * the result is returned only if it is a Map.
     */
    private Object parseUserActivityInfo(String userActivityInfoParameter) 
    {
      // Any exception here propagates to preProcess, which then switches to storing the raw
      // parameter. Any non-Map result, including null, yields null.
      Object userActivityInfo = DefaultMarshalingService.unmarshalValue(userActivityInfoParameter);
      
      if (userActivityInfo != null && userActivityInfo instanceof Map ) 
      {
        return userActivityInfo;
      } // end of if ()  
      
      return null;
    } // end of parseUserActivityInfo()
    
    private boolean isExcludedServlet(ServletRequest servletRequest, String containerVersion) 
    {             
      if (servletRequest != null)
      {        
        // obtain the servlet class name 
        ServletStubImpl servletStubImpl = null;
          
        // Unwraps at most three ServletRequestWrapper layers to reach the container request; a
        // wrapper with a null inner request counts as not excluded. A request wrapped four times
        // is still a wrapper after the loop, is not a ServletRequestImpl, and so gives false.
        for (int i = 0;
          i < 3 && servletRequest instanceof ServletRequestWrapper; i++) 
          {
            servletRequest = ((ServletRequestWrapper) servletRequest).getRequest();     
            if(servletRequest ==  null)
            return false;
          } // end of for ()
    
          if (servletRequest instanceof ServletRequestImpl) 
          {
            servletStubImpl = ((ServletRequestImpl) servletRequest).getServletStub();
          } // end of if ()                    
                           
          // The servlet stub supplies the configured servlet class name.
          if(servletStubImpl != null)
          {
            String servletClassName = servletStubImpl.getClassName();
            
            if(servletClassName != null)
            {
              // check for com.sun.jersey.spi.container.servlet.ServletContainer in 12.x containers.
              // see if we are running Jersey 1.8 using the Jersey monitoring class
              if (containerVersion != null && containerVersion.startsWith("12.") && 
                ( servletClassName.equals("com.sun.jersey.spi.container.servlet.ServletContainer") || 
                servletClassName.startsWith("weblogic.jaxrs.server.portable.servlet") )) 
              {
                try 
                {
                  WebAppServletContext wContext = servletStubImpl.getContext();
                  ClassLoader servletClassLoader = wContext.getServletClassLoader();
                  Class j18Class = Class.forName("com.sun.jersey.server.impl.monitoring.MonitoringProviderFactory",false,servletClassLoader);
                  
                  if (j18Class == null) 
                  {                  
                    return false;
                  } // end of if ()
                  
                  return true;
                } catch (Throwable thx) 
                {
                  if (LOGGER.isLoggable(Level.FINEST)) 
                  {
                    LOGGER.log(Level.FINEST, 
                      "Failed to locate Jersey 1.8 class:com.sun.jersey.server.impl.monitoring.MonitoringProviderFactory " + thx.getMessage());
                  } // end of if ()                    
                  return false;
                } // end of try-catch                                  
              } // end of if ()
                
              // check other classnames for matches
              return  (servletClassName.equals("oracle.j2ee.ws.server.provider.ProviderServlet") ||
                   servletClassName.equals("com.siebel.analytics.web.SAWBridge") ||                        
                   servletClassName.equals("oracle.webcenter.content.http.GetHandlerServlet") || 
                       servletClassName.startsWith("weblogic.wsee.jaxws") ||
                              servletClassName.startsWith("weblogic.wsee.server.servlet"));              
            }            
          }                    
        } // end of if ()                  
        
        // A null request, a request that is not a container request, a null stub or a null class
        // name all give false.
        return false;
    } // end of isExcludedServlet()     
  } // end of class ServletAction
} // end of class BaseServlet ()
