package com.raldevik.nanoagent.servlet.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMAroundAction;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMStatelessAction;
import com.raldevik.nanoagent.servlet.bootstrap.ServletCommonInfo;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import oracle.apps.fnd.applcore.common.ApplSession;
import oracle.apps.fnd.applcore.common.ApplSessionUtil;

public class AdfuiServlet
{
  public static class AdfuiAction
    extends BTMAroundAction
      implements ServletCommonInfo
  {
    private static boolean applSessionAvailable = true;

    public AdfuiAction()
    {
    } // end of constructor
    
    public void preProcess(LocalHolder localHolder, BTMActionState diagnosticsActionState) 
    {      
      try {    
        if(applSessionAvailable && HANDLER.callerExists() )  
        {   
          grabApplSessionInfo();
        } // end of if ()
      } 
      // any exception, set the flag to false and do not do any more processing!
      catch (Exception exc) {
        applSessionAvailable = false;
      } 
      catch (NoClassDefFoundError error) {
        applSessionAvailable = false;
      } 
      catch (NoSuchMethodError error) {
        applSessionAvailable = false;
      }
    } // end of preProcess()

    public void postProcess(LocalHolder localHolder, BTMActionState diagnosticsActionState, Throwable thrown) 
    {
    } // end of postProcess()

    protected InvocationHandler getInvocationHandler()
    {
      return HANDLER;
    }
    
    @Override
    public Logger getLogger()
    {
      return LOGGER;
    }   
          
    /**
     * grab the ApplSession information and add it to the map if MESSAGE_COLLECTION_ENABLED is
     * set.
     */
    private void grabApplSessionInfo() 
    {
      Map map = (Map)adfuiMap.get();

      if (map != null)
      {
        Boolean messageCapturing = (Boolean)map.get("MESSAGE_COLLECTION_ENABLED");
        if (messageCapturing != null && messageCapturing)
        {
          ApplSession session = ApplSessionUtil.getSession();
          if(session != null) 
          {
            Map m = new HashMap();
            m.put("ApplSession_ID", session.getSessionID());
            m.put("ApplSession_Username", session.getUserName());
            m.put("ApplSession_User_Display_Name", session.getUserDisplayName());
            m.put("ApplSession_Product", session.getProduct());
            m.put("ApplSession_Product_Family", session.getProductFamily());
            map.put("APPL_SESSION_MAP", m);
          } // end of if ()
          
        } // end of if ()
      } // end of if ()                         
    } // end of grabApplSessionInfo()    
  } // end of class

  /**
   * put a flag into the map to indicate that an error occurred whether message capturing is on or off.
   * If MESSAGE_COLLECTION_ENABLED is 'on', get the exception, create a stack trace and add it to the
   * map.
   */
  public static class AdfuiUnhandledExceptionAction
    extends BTMStatelessAction
      implements ServletCommonInfo
  {
    public AdfuiUnhandledExceptionAction()
    {
    }

    public void process(LocalHolder localHolder)
    {
      Throwable exc = localHolder.th;
      if (exc != null && HANDLER.callerExists()  )
      {
        Map map = (Map) adfuiMap.get();
        if (map != null)
        {
          Boolean messageCapturing = (Boolean)map.get("MESSAGE_COLLECTION_ENABLED");
          if (messageCapturing != null && messageCapturing) 
          {
            map.put("ADFUI_UNHANDLED_EXCEPTION", HANDLER.getErrorStackTrace(exc));
          } // end of if ()                            
            
          // put a flag into the map to indicate that an error occurred whether message capturing is on or off.
          map.put("ADFUI_FAULT_OCCURRED", true);                    
        }
      }
    } // end of process()
        
    protected InvocationHandler getInvocationHandler()
    {
      return HANDLER;
    }
    
    @Override
    public Logger getLogger()
    {
      return LOGGER;
    }       
  } // end of class

  /**
   * put a flag into the map to indicate that an error occurred whether message capturing is on or off.
   * If MESSAGE_COLLECTION_ENABLED is 'on', add the returned exception list to the map.
   */
  public static class AdfuiExceptionMessagesAction
    extends BTMStatelessAction
      implements ServletCommonInfo
  {
    public AdfuiExceptionMessagesAction()
    {
    }

    public void process(LocalHolder localHolder) 
    {
      if( HANDLER.callerExists() )
      {
        Map map = (Map)adfuiMap.get();
        if (map != null)
        {          
          List exceptionList = (List)localHolder.ret;
          if (exceptionList != null && exceptionList.size() > 0) 
          {            
            Boolean messageCapturing = (Boolean)map.get("MESSAGE_COLLECTION_ENABLED");
            if (messageCapturing != null && messageCapturing) 
            {
              map.put("ADFUI_EXCEPTIONS", exceptionList);
            } // end of if ()
                            
            // put a flag into the map to indicate that an error occurred whether message capturing is on or off.            
            map.put("ADFUI_FAULT_OCCURRED", true);                                
          } // end of if ()
        }
      }         
    } // end of process()
    
    protected InvocationHandler getInvocationHandler()
    {
      return HANDLER;
    }
    
    @Override
    public Logger getLogger()
    {
      return LOGGER;
    }   
  } // end of class
}
