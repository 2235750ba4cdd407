/*
 * Request message for an Axis2 call, filled from an MTOMessageContext. The constructor checks its
 * arguments, copies the HTTP details, protocol and one-way flag, and copies the operation and
 * service identity. The body is added later through setContent, which marks the content as set.
 */
package com.raldevik.nanoagent.axis2;

import com.raldevik.nanoagent.context.MTOMessageContext;
import com.raldevik.nanoagent.messaging.DetectionMode;
import com.raldevik.nanoagent.messaging.messages.HttpAwareRequestMessage;
import com.raldevik.nanoagent.messaging.messages.MessageContentBase;
import com.raldevik.nanoagent.messaging.messages.WebMethod;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.text.TextManager;

public class Axis2RequestMessage extends HttpAwareRequestMessage {

    private final static TextManager errors =
            com.raldevik.nanoagent.Package.errors;

    /**
     * Name of the HTTP request header that carries the SOAP action.
     */
    public static final String SOAP_ACTION_HDR_NAME = "SOAPAction";


    /**
     * Throws IllegalArgumentException when messageContext or mode is null, or when both
     * interaction ids are null; one id alone is enough. The super constructor runs before these
     * checks.
     */
    public Axis2RequestMessage( MTOMessageContext messageContext, EndpointGenre genre, String messageId, DetectionMode mode,
                                  String interactionId, String cliIntId) {

        super(genre, messageId);
        if ( null == messageContext ) {
            throw new IllegalArgumentException(errors.getTextStrict("nullArgument",
                    "messageContext"));
        }
        if ( null == mode ) {
            throw new IllegalArgumentException(errors.getTextStrict("nullArgument",
                    "detectionMode"));
        }
        if ( null == interactionId && null == cliIntId ) {
            throw new IllegalArgumentException(errors.getTextStrict("nullArgument",
                    "interactionId AND clientInterationId"));
        }

        setRequestFromServlet(messageContext);
        // A method object without a name is replaced by POST, while a null method stays null.
        if ( method != null && method.getName() == null) {
             method = WebMethod.valueOf("POST");
        }

        protocol = messageContext.getProtocol();
        applicationProtocol = messageContext.getApplicationProtocol();
        reqIsOneway = messageContext.isOneway();
        // Content stays unset until setContent is called, even if the superclass supplied some.
        contentSet = false;
        //  Set content type if it is present in the message header
        contentType = messageContext.getContentType();
        // When the context has no content type, it defaults to "text/xml".
        if (contentType == null) {
            contentType = "text/xml";
        }

        setDependencyInfo(mode, interactionId, cliIntId, messageContext);
    }

    /** extracts information from messageContext. */
    private void setDependencyInfo( DetectionMode mode, String interactionId, String cliInterationId,
                                        MTOMessageContext messageContext) {

        this.mode = mode;
        this.interactionId = interactionId;
        this.clientInteractionId = cliInterationId;
        this.operationName = messageContext.getOperationName();
        this.operationNamespace = messageContext.getOperationNamespace();
        this.serviceName = messageContext.getServiceName();
        this.serviceNamespace = messageContext.getServiceNamespace();
    }

    /**
     * Wraps the text in a MessageContentBase, replacing any earlier content, and sets the flag
     * reported by isContentSet.
     */
    public void setContent(String content)
    {
        this.content = new MessageContentBase(content);
        contentSet = true;
    }

    /**
     * @return contentSet
     */
    public boolean isContentSet()
    {
        return contentSet;
    }

    private boolean contentSet;
}
