/*
 * Handles BI Publisher servlet traffic as a simple servlet in the web application service genre.
 * Each step, whether request, response or fault, is delegated to the common base flow. Request and
 * response messages are built from the agent configuration of the service already held by the
 * invocation.
 */
package com.raldevik.nanoagent.bi.handlers;

import com.raldevik.nanoagent.bi.messages.BIPHttpRequestMessage;
import com.raldevik.nanoagent.bi.messages.BIPHttpResponseMessage;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.handlers.BaseInvocationHandler;
import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.nanoagent.messaging.core.MessageServiceBase;
import com.raldevik.nanoagent.messaging.messages.IRequestMessage;
import com.raldevik.nanoagent.messaging.messages.IResponseMessage;
import com.raldevik.nanoagent.preprocessors.PreprocessorContext;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.nanoagent.ServiceGenre;

public class BIPHttpInvocationHandler extends BaseInvocationHandler {
	
     public BIPHttpInvocationHandler() {
        // Unlike the other BI handlers, this one extends the base handler directly, so it never
        // uses the BIP genres or the relay logic.
        init(EndpointGenre.SIMPLE_SERVLET,ServiceGenre.WEB_APP);    
    }
  
	@Override
	protected IRequestMessage createRequestMessage(InvocationInfo info, PreprocessorContext requestPContext) throws Throwable {
		
		// The invocation must already carry its service, because no fallback lookup is made here.
		MessageServiceBase service = (MessageServiceBase) info.getService();
        AgentConfigurationBase config = service.getAgentConfiguration();
        
        IRequestMessage requestMessage = new BIPHttpRequestMessage(epGenre, info.interactionId,info, config);
        
        return requestMessage;
	}

	
	
	@Override
	protected IResponseMessage createResponseMessage(InvocationInfo info,
			Object result) throws Throwable {
		
		MessageServiceBase service = (MessageServiceBase) info.getService();
        AgentConfigurationBase config = service.getAgentConfiguration();
		
        // The false argument is passed for every response this handler builds; faults take the
        // base handler's handleFaultCommon path instead.
        IResponseMessage responseMessage = new BIPHttpResponseMessage(epGenre, false,info, config);
        
        return responseMessage;
	}
	

	@Override
	public void handleRequest(InvocationInfo info)   {
		handleRequestCommon(info);
	}
	
	@Override
	public void handleResponse(InvocationInfo info, Object result)   {
		handleResponseCommon(info,result);
	}
	
	@Override
	public void handleFault(InvocationInfo info, Throwable e)   {
		handleFaultCommon(info,e);
	}

}
