/*
 * Routes caller dependency info (CDI) requests for BI Publisher: the "btm-cdi-action" entry in the
 * invocation info picks set, get, get-track-id or remove, each handled by the base handler's CDI
 * methods. Read results go back into the same info under "btm-cdi" and "btm-track-id", so callers
 * read them there after handleRequest returns.
 */
package com.raldevik.nanoagent.bi.handlers;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;
import com.raldevik.nanoagent.handlers.BaseInvocationHandler;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.nanoagent.ServiceGenre;

public class BIPCdiInvocationHandler extends BaseInvocationHandler 
{

    public BIPCdiInvocationHandler()
    {
    	super();
    	init(EndpointGenre.BIP, ServiceGenre.BIP_COMPONENT);
    }

    public void handleRequest(InvocationInfo info)
    {
    	// The action must be present, since equals is called on it. Unknown actions do nothing.
    	String actionStr = (String) info.get("btm-cdi-action");
    	
    	if(actionStr.equals("set"))
    	{
    		// Any value under "btm-cdi" that is not a CallerDependencyInfo makes this cast throw
    		// ClassCastException.
    		CallerDependencyInfo cdi = (CallerDependencyInfo) info.get("btm-cdi");
    		setCDI(cdi,info);
    	}
    	else if(actionStr.equals("get-track-id"))
    	{
    		// Without a CDI there is no track id.
    		CallerDependencyInfo cdi = getCDI(info);
   			// A null CDI is still put, replacing any earlier "btm-cdi" entry.
   			info.put("btm-cdi", cdi);
   			info.put("btm-track-id", cdi == null ? null : cdi.getAttribute("btm-track-id"));
    		
    	}
    	else if(actionStr.equals("get"))
    	{
    		CallerDependencyInfo cdi = getCDI(info);
   			info.put("btm-cdi", cdi);
    	
    	}
    	else if(actionStr.equals("remove"))
    	{
    		removeCDI(info);   	
    	}
    		
    }

 


}
