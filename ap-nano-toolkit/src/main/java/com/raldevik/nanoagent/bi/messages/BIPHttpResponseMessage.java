/*
 * Builds the response observation for an intercepted BIP HTTP call. The "btm-url" value in the
 * InvocationInfo is parsed into a service address, and the agent configuration decides from that
 * address whether message content is attached.
 */
package com.raldevik.nanoagent.bi.messages;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.nanoagent.messaging.messages.BasicResponseMessage;
import com.raldevik.nanoagent.messaging.messages.MessageContentBase;
import com.raldevik.util.nanoagent.EndpointGenre;

import java.net.URISyntaxException;

public class BIPHttpResponseMessage extends BasicResponseMessage {

    public BIPHttpResponseMessage(EndpointGenre genre, boolean isFault, InvocationInfo info,
            AgentConfigurationBase config) throws URISyntaxException {
        super(genre);
        setIsFault(isFault);
        
        String url = (String) info.get("btm-url");
        HttpHelper.HttpInfo http = HttpHelper.parseUrl(url);
        
        if (config.collectingMessagesFor(http.address)) {
    		addMessageHeader("ap:soapify", "true");
    		content = new MessageContentBase(constructMessageContent()); 
    	}        
    }

	private String constructMessageContent() {
		return "";
	}

}
