package com.raldevik.nanoagent.jaxrs.weblogic.messages;

import com.raldevik.nanoagent.jaxrs.utils.JaxrsUtility;
import com.raldevik.nanoagent.jaxrs.weblogic.bootstrap.JaxrsInvocationInfo;
import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.nanoagent.messaging.messages.BasicResponseMessage;
import com.raldevik.nanoagent.messaging.messages.MessageContentBase;
import com.raldevik.nanoagent.utils.Utils;
import com.raldevik.util.nanoagent.EndpointGenre;

/**
 * Response or fault of a JAX-RS resource call. A response carries the collected response entity; a
 * fault is status 500 with a SOAP fault of the throwable, when there is one.
 */
public class JaxrsResponseMessage extends BasicResponseMessage {

    public JaxrsResponseMessage(JaxrsInvocationInfo info, Throwable fault, boolean isFault, AgentConfigurationBase config) {
        super(EndpointGenre.JAXRS);
        setIsFault(isFault);
        setResponseStatus(isFault ? "500" : "200");
        if (info.needCollectMessage) {
            addMessageHeader("ap:soapify", "true");
            String body = isFault
                    ? Utils.createSOAPFault("Method.InvocationFault",
                            fault == null ? null : com.raldevik.util.Utils.getDetailedErrorMessage(fault), fault, false)
                    : JaxrsUtility.buildMessageContent(info.responseMessageContent, false, info.operationName,
                            info.operationNamespace, config.getExtensionPropMap());
            content = new MessageContentBase(body);
        }
    }
}
