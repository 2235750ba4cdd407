package com.raldevik.nanoagent.jaxws;

import com.raldevik.nanoagent.context.MTOXmlMessageContext;

import javax.xml.soap.SOAPMessage;
import javax.xml.transform.Source;
import javax.xml.ws.handler.LogicalMessageContext;
import javax.xml.ws.handler.MessageContext;

/**
 * The exchange as a logical handler of an XML (HTTP binding) endpoint sees it: the payload without
 * an envelope, and the HTTP method as the operation (see JaxwsXmlMessageWsdlInterface).
 */
public class JaxwsXmlMessageContext extends JaxwsMessageContext implements MTOXmlMessageContext {

    public JaxwsXmlMessageContext(LogicalMessageContext context, boolean client) {
        super(context, client);
    }

    public Source getXmlPayload() {
        return ((LogicalMessageContext) context).getMessage().getPayload();
    }

    public String getQueryString() {
        return (String) context.get(MessageContext.QUERY_STRING);
    }

    public String getPathInfo() {
        return (String) context.get(MessageContext.PATH_INFO);
    }

    public String getHttpMethod() {
        return (String) context.get(MessageContext.HTTP_REQUEST_METHOD);
    }

    public String getOperationName() {
        String method = getHttpMethod();
        return method == null ? null : method.toLowerCase();
    }

    public SOAPMessage getSOAPMessage() {
        return null;
    }
}
