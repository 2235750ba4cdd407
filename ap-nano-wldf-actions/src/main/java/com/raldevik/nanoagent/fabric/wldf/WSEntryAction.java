/*
 * Routes an inbound call on a WebServiceEntryBindingComponent to one of two actions. If the
 * request path names a component and a reference that exists in the composite, WSACallBackAction
 * handles it; otherwise WSServiceTargetAction does. preProcess records this choice in
 * state.context as a Boolean before delegating, and postProcess reads it back to pick the same
 * action. This router keeps no state of its own: each delegate is a fresh instance, and everything
 * they share passes through state.
 */
package com.raldevik.nanoagent.fabric.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMAroundAction;
import com.raldevik.nanoagent.fabric.bootstrap.FabricCommonInfo;
import com.raldevik.nanoagent.fabric.bootstrap.WSEntryInfo;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.util.logging.Logger;

import oracle.fabric.composite.model.ReferenceModel;
import oracle.integration.platform.blocks.PathInfo;
import oracle.integration.platform.blocks.PathInfoParser;
import oracle.integration.platform.blocks.soap.WebServiceEntryBindingComponent;
import oracle.j2ee.ws.server.provider.ProviderPort;
import oracle.webservices.provider.MessageContext;

/**
 *	BTM patch point from here
 * 
 *  Inbound endpoint interceptor
 *  WSEntryAction WSServiceTarget WSAOutbound WSACallback
 *
 */
public class WSEntryAction extends BTMAroundAction implements WSEntryInfo {

    @Override
    public Logger getLogger(){
        return LOGGER;
    }

    /**
     * Decides callback or service target from argument 1, the path string, and then delegates
     * preProcess.
     */
    public void preProcess(LocalHolder holder, BTMActionState state) {

        // Check WSCallback or WSServiceTarget
        String pathInfoStr = (String) getParam(holder, state, 1);

        // When the target is not an entry binding component, the call always goes to the
        // service-target path.
        Object targetObject = getThis(holder, state);
        WebServiceEntryBindingComponent wsebc = null;
        if (targetObject instanceof WebServiceEntryBindingComponent)
        {
            wsebc = (WebServiceEntryBindingComponent) targetObject;
        }

        boolean isWsaCallback;

        if (wsebc == null) {
        	isWsaCallback = false;
        }
        else {
            // A custom path registered with the endpoint manager takes precedence; the raw path
            // string is parsed only when none is found.
            PathInfo pathInfo = wsebc.getEndpointManager().getCustomPath(pathInfoStr);

            if (pathInfo == null)
            {
            	PathInfoParser piParser = new PathInfoParser(pathInfoStr);
                pathInfo = piParser.getPathInfo();
            }

        	// A callback needs both a component and a reference in the path; all other paths are
        	// service targets.
        	if (pathInfo.getComponent() != null && pathInfo.getReference() != null)
        	{
        		// Path with component and reference: possible callback

        		// Check reference exists
        		String pathCompositeName = pathInfo.getCompositeName();
        		String pathServiceName = pathInfo.getService();
        		// The endpoint is looked up only when the path has no composite name. If argument
        		// 2's endpoint property is a ProviderPort, its binding model supplies the name;
        		// otherwise the name stays null.
        		Object endpoint = pathCompositeName == null ? ((MessageContext) getParam(holder, state, 2)).getProperty("oracle.integration.platform.web.service.endpoint") : null;
        		if (endpoint instanceof ProviderPort)
        			pathCompositeName = ((ProviderPort) endpoint).getWsBindingModel().getCompositeName();

        		// This is a callback only if the composite has a reference named by the path's
        		// service part.
        		ReferenceModel referenceModel = wsebc.getMesh().getComposite(pathCompositeName).getReference(pathServiceName);

        		isWsaCallback = (referenceModel != null);
        	}
        	else {
        		isWsaCallback = false;
        	}
        }
        
        if (isWsaCallback)
        {
            // State is set for the post process
            state.context = Boolean.TRUE;

            WSACallBackAction action = new WSACallBackAction();
            action.preProcess(holder, state);
        }
        else
        {
            state.context = Boolean.FALSE;
            WSServiceTargetAction action = new WSServiceTargetAction();
            action.preProcess(holder, state);
        }

    }
    
    /**
     * Sends postProcess to the same action type that preProcess chose, using whatever
     * state.context now holds.
     */
    public void postProcess(LocalHolder holder, BTMActionState state, Throwable t) {

        Logger logger = getLogger();

        Object obj = state.context;

        // A null context means no routing decision was stored or a delegate cleared it, so nothing
        // is delegated.
        if (obj == null)
        {
            logger.warning("Cannot proceed because InvocationInfo is null. Possibly handleRequest failed.");
            return;
        }

        boolean isWsaCallback = false;
        // The context is still the Boolean when the delegate stored nothing. An InvocationInfo
        // carries its callback flag under WIRE.callback, defaulting to false. Any other type falls
        // through to the service target.
        if (obj instanceof Boolean)
        {
            isWsaCallback = (Boolean)obj;
        }
        else if (obj instanceof InvocationInfo)
        {
            InvocationInfo iInfo = (InvocationInfo) state.context;
            isWsaCallback = iInfo.get(FabricCommonInfo.WIRE.callback, Boolean.valueOf(false));
        }
        
        if (isWsaCallback) {
            WSACallBackAction action = new WSACallBackAction();
            action.postProcess(holder, state, t);
        }
        else {
            WSServiceTargetAction action = new WSServiceTargetAction();
            action.postProcess(holder, state, t);
        }

    }

}
