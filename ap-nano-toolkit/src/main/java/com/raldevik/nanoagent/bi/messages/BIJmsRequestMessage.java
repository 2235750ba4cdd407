package com.raldevik.nanoagent.bi.messages;

import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;
import com.raldevik.nanoagent.java.xstream.ObjectToXmlConverter;
import com.raldevik.nanoagent.jms.weblogic.messages.JmsMessageUtil;
import com.raldevik.nanoagent.jms.weblogic.messages.JmsRequestMessage;
import com.raldevik.nanoagent.messaging.DetectionMode;
import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.nanoagent.utils.Utils;
import com.raldevik.util.nanoagent.EndpointGenre;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * This is the base class of an Oracle BIP JMS request message
 * sent by the agent to the observation server.
 */
public class BIJmsRequestMessage extends JmsRequestMessage {

    /**
     * This logger is shared by all instances and tagged with the BIP short genre id.
     */
    protected static final Logger logger = Trace.getLogger(
        Trace.FunctionalArea.HANDLER, EndpointGenre.BIP.getShortGenreId() );

    /**
     * Constructs the request message object.
     * 
     * @param info             the InvocationInfo for the intercepted call
     * @param genre            the BI platform service Genre
     * @param config           the AgentConfigurationBase
     * @param caller           the Caller Dependency Info
     * @param clientAddress    the identifier of the client
     * @param interactionId    the interaction ID
     * @param clientInteractionId  the client's interaction ID
     * @param mode             the mode detection
     * @param requestPath      the request path
     * @param requestUri       the request URI
     */
    public BIJmsRequestMessage(
            InvocationInfo info, EndpointGenre genre,
            AgentConfigurationBase config, CallerDependencyInfo caller, 
            String clientAddress, String interactionId,
            String clientInteractionId, DetectionMode mode,
            String requestPath, String requestUri ) {
        super( info, genre, config, caller, clientAddress, interactionId,
            clientInteractionId, mode, requestPath, requestUri );
        // The name the superclass set is overwritten with the service name from the
        // InvocationInfo.
        serviceName = info.serviceName;
    }

    /**
     * Generate the message content string.  Returns the JMS Message as an XML string.
     * The received JMS Message parameter is replaced by its converted form
     * before the content is generated.
     *
     * @param extensionProps  the extended properties
     * @param opMethName      the operation name
     * @param namespace       the namespace of the operation
     * @param opArgs          the operation argument
     * @return String         the generated message content if valid, else ""
     */
    @Override
    protected String generateMessageContent(
            Map extensionProps, String opMethName, String namespace,
            Object[] opArgs) {

        // These limits may differ per genre and per extension properties. They bound the size and
        // depth of the XML the converter produces.
        int size_limit = Utils.getSizeLimit( genre, extensionProps );
        int depth_limit = Utils.getDepthLimit( genre, extensionProps );

        ObjectToXmlConverter xstreamConverter = new ObjectToXmlConverter( 
            size_limit, depth_limit );
        String content = "";
        // With no operation arguments the content stays "" and resolveJdkBug is not applied.
        if( opArgs.length > 0 )  {
            try {
                // The first argument must be a JMS Message. Only a JMSException is caught below.
                Message jmsMessage = (Message) opArgs[0];

                // replace the passed-in JMS Message parameter with content
                // converted from it
                Object newJmsText = 
                    JmsMessageUtil.convertJmsMessage( jmsMessage, extensionProps );

                // This changes the caller's array in place, so afterwards opArgs[0] holds the
                // converted content, not the Message. The original Message is still held in
                // jmsMessage for addMessageHeaders.
                opArgs[0] = newJmsText;
                
                // Construct the rpc xml for the convenience of the Collector
                content = xstreamConverter.constructRPCRequest(
                    opMethName, namespace, opArgs );

                // store the header(s) for the JMS Message
                addMessageHeaders( jmsMessage );
                
            } catch( JMSException je ) {
                // If the failure comes from addMessageHeaders, the RPC content built just before
                // is still returned.
                logger.log( Level.WARNING, "Failed collecting the BI JMS message content "
                    + "- no message content is returned for the request observation", je );
            }

            // This runs whether or not conversion succeeded, including on "".
            content = Utils.resolveJdkBug( content );
        }

        return content;
    }

}
