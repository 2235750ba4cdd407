/*
 * Forms the base for the JMS handlers, registering the JMS endpoint genre and the MESSAGING
 * service genre at construction. handleRequest checks that the service is ready and resolves the
 * message's destination. It writes the service name, namespace, requestPath and destinationName
 * into the InvocationInfo, then hands off to the common request handling. Subclasses read those
 * entries back when building contexts. Temporary destinations are grouped under "TemporaryQueues"
 * or "TemporaryTopics". When the showTemporaryQueueTraffic extension property is "false", they are
 * skipped instead. Responses and faults go straight to the common base handling, and faults are
 * wrapped in a JmsFaultMessage.
 */
package com.raldevik.nanoagent.jms.handlers;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.configuration.OnOff;
import com.raldevik.nanoagent.configuration.impl.ManagedEndpoint;
import com.raldevik.nanoagent.handlers.BaseInvocationHandler;
import com.raldevik.nanoagent.jms.weblogic.messages.JmsFaultMessage;
import com.raldevik.nanoagent.jms.utils.MessagingUtils;
import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.nanoagent.messaging.configuration.Mode;
import com.raldevik.nanoagent.messaging.core.MessageServiceBase;
import com.raldevik.nanoagent.messaging.messages.IResponseMessage;
import com.raldevik.nanoagent.utils.HostPort;
import com.raldevik.nanoagent.utils.Utils;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.nanoagent.ServiceGenre;

import java.util.logging.Level;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;

/**
 * <p>Overview: JmsBaseInvocationHandler is an invocation handler that collects information about
 * JMS related operations</p>
 *
 * <p>
 * Scope: Public
 * </p>
 */
public abstract class JmsBaseInvocationHandler extends BaseInvocationHandler {

    /** jms string  */
    public static final String MESSAGE_PROP = "message";
    /**
     * These are keys into the InvocationInfo map, shared with the receive and sync subclasses.
     */
    public static final String RECEIVER_CLASS_NAME = "receiverClassName";
    public static final String RECEIVER_IS_MDB = "receiverIsMDB";

    /**
     * Every JMS preprocessor context in these handlers uses this single operation name.
     */
    protected static final String OPERATION_NAME = "processOneway";

    private static final String JMS_WSDL_TEMPLATE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
        + "<definitions targetNamespace=\"urn:com.raldevik.servicegenres:JMS:{0}\" xmlns=\"http://schemas.xmlsoap.org/wsdl/\" " +
        "xmlns:apachesoap=\"http://xml.apache.org/xml-soap\" " +
        "xmlns:impl=\"urn:com.raldevik.servicegenres:JMS:{0}\" " +
        "xmlns:intf=\"urn:com.raldevik.servicegenres:JMS:{0}\" " +
        "xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\" " +
        "xmlns:wsdl=\"http://schemas.xmlsoap.org/wsdl/\" " +
        "xmlns:wsdlsoap=\"http://schemas.xmlsoap.org/wsdl/soap/\" " +
        "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">" +
        "<message name=\"processOnewayRequest\"><part name=\"in0\" type=\"xsd:string\"/>" +
        "<part name=\"in1\" type=\"xsd:string\"/>" +
        "<part name=\"in2\" type=\"xsd:anyType\"/></message><message name=\"processOnewayResponse\"/><portType name=\"{0}PortType\">" +
        "<operation name=\"processOneway\" parameterOrder=\"in0 in1 in2\">" +
        "<input message=\"impl:processOnewayRequest\" name=\"processOnewayRequest\"/>" +
        "<output message=\"impl:processOnewayResponse\" name=\"processOnewayResponse\"/>" +
        "</operation></portType><binding name=\"{0}Binding\" type=\"impl:{0}PortType\">" +
        "<wsdlsoap:binding style=\"rpc\" transport=\"urn:com.raldevik.transport.observer\"/>" +
        "<operation name=\"processOneway\"><wsdlsoap:operation soapAction=\"\"/>" +
        "<input name=\"processOnewayRequest\"><wsdlsoap:body encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" " +
        "namespace=\"urn:com.raldevik.servicegenres:JMS:{0}\" use=\"encoded\"/></input>" +
        "<output name=\"processOnewayResponse\"><wsdlsoap:body encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" " +
        "namespace=\"urn:com.raldevik.servicegenres:JMS:{0}\" use=\"encoded\"/>" +
        "</output></operation></binding>" +
        "<service apWsdlExt:genre=\"urn:com.raldevik.servicegenres:MESSAGING\" name=\"{0}Service\" xmlns:apWsdlExt=\"http://namespace.raldevik.com/wsdlExtensions\">" +
        "<port apWsdlExt:genre=\"urn:com.raldevik.servicegenres:JMS\" binding=\"impl:{0}Binding\" name=\"{0}\" apWsdlExt:isRouter=\"true\" xmlns:apWsdlExt=\"http://namespace.raldevik.com/wsdlExtensions\">" +
        "<wsdlsoap:address location=\"apjms://jms-server/rawName={0}\"/></port></service></definitions>";

    /**
     * The endpoint genre set here later becomes epGenre, which the subclasses use to build request
     * URIs.
     */
    public JmsBaseInvocationHandler() {
        this.init(EndpointGenre.JMS, ServiceGenre.MESSAGING);
    }

    public void handleRequest(InvocationInfo info) {
        MessageServiceBase service = getService();

        // If the service is missing, not initialised or switched off, the request is dropped
        // before anything is written into info.
        if (null == service || !service.isInited() || service.isOff()) {
            handlerLogger.log(Level.WARNING, "handleRequest: -- service isn't ready. Service name: " + info.serviceName );
            return;
        }

        //  Put the servicebase into the InvocationInfo so other components can find it
        info.put("SERVICE_BASE", service);

        // This stays false when getting the destination throws a JMSException, so the request is
        // logged and not processed.
        Boolean jmsDestProcessed = false;

        try {
            jmsDestProcessed = processJmsDestination(info);
        } catch (JMSException e) {
            handlerLogger.log(Level.SEVERE, "Could Not Get the JMS Destination", e);
        }

        // Common handling runs only when the destination entries have been written into info.
        if (jmsDestProcessed) {
            super.handleRequestCommon(info);
        } else {
            handlerLogger.log(Level.SEVERE, "Could Not Get the JMS Destination. It is Null");
        }
    }

    public void handleResponse(InvocationInfo info, Object result) {
        super.handleResponseCommon(info, result);
    }

    public void handleFault(InvocationInfo info, Throwable t) {
        super.handleFaultCommon(info, t);
    }

    protected IResponseMessage createFaultMessage(InvocationInfo info, Object throwable) throws Throwable {
        return new JmsFaultMessage((Throwable) throwable, epGenre);
    }

    /**
     * Example: raw name "Order Queue" gives service "Order QueueService", namespace "OrderQueue"
     * and destination "Order%20Queue". A true result means all four info entries are set.
     */
    protected boolean processJmsDestination(InvocationInfo info) throws JMSException
    {
        Message message = (Message) info.get(MESSAGE_PROP);
        String rawDestName = null;

        rawDestName = getDestinationName(message, (MessageServiceBase)info.getService());

        // The name is null or empty only for a temporary destination when temporary traffic is
        // hidden. The name is fetched again without hiding, only so the log can show it.
        if (null == rawDestName || rawDestName.length() <= 0) {
            rawDestName = getDestinationName(message, false);
            handlerLogger.log(Level.WARNING, "Observer Will Skip The Temporary Destination: " + rawDestName);
            return false;
        }

        String serviceName = getServiceName(rawDestName);
        String namespaceSuffix = rawDestName.replaceAll(" ", "");
        String destName = rawDestName.replaceAll(" ", "%20");

        String requestPath = getRequestPath(message, (HostPort)info.getHostPort(), destName);

        info.serviceName = serviceName;
        info.serviceNamespace = namespaceSuffix;
        info.put("requestPath", requestPath);
        info.put("destinationName", destName);

        return true;
    }

    protected String getDestinationName(Message message, boolean hideTemporaryNames) throws JMSException {
        Destination destination = message.getJMSDestination();
        return MessagingUtils.getDestinationName(destination, hideTemporaryNames);
    }

    /**
     * A destination counts as temporary exactly when its name comes back null with temporary names
     * hidden.
     */
    protected boolean isTemporaryDestination(Destination d) throws JMSException {
        return (MessagingUtils.getDestinationName(d, true) == null);
    }

    protected String getRequestPath(Message message, HostPort hp, String destName) throws JMSException {
        String requestPath = null;
        boolean isDestinationTemporary = isTemporaryDestination(message.getJMSDestination());

        if (isDestinationTemporary) {
            requestPath = getJmsEpUrl(destName,hp);
        }
        else {
            requestPath = getJmsEpUrl(destName,null);
        }

        return requestPath;
    }

    /**
     * A null host port falls back to the fixed host "jms-server" in place of "address:port".
     */
    protected String getJmsEpUrl(String destName, HostPort hp) {
        StringBuffer requestPath = new StringBuffer("apjms"); // "apjms://jms-server/rawName="

        requestPath.append("://");
        if (hp != null) {
            requestPath.append(hp.getHostAddress());
            requestPath.append(":");
            requestPath.append(hp.getPort());
        } else {
            requestPath.append("jms-server");
        }
        requestPath.append("/rawName=");
        requestPath.append(destName);

        return requestPath.toString();
    }

    /**
     * Any property value other than "false", including an absent one, keeps temporary traffic
     * visible under a grouped name. Destinations that are not a Queue get "TemporaryTopics".
     */
    protected String getDestinationName(Message message, MessageServiceBase service) throws JMSException {
        String destName = getDestinationName(message, true);

        if (destName == null && !"false".equals(Utils.getExtensionPropertyValue(service, "showTemporaryQueueTraffic"))) {
            Destination destination = message.getJMSDestination();

            if (destination instanceof Queue) {
                destName = "TemporaryQueues";
            }
            else {
                destName = "TemporaryTopics";
            }
        }
        return destName;
    }

    /**
     * A suffix of "Service" is added, so "Orders" becomes "OrdersService".
     */
    protected String getServiceName(String rawDestName) {
        return rawDestName + "Service";
    }

    /**
     * If the managed endpoint list has not been initialised, it is set up first. The endpoint is
     * added without checking for an existing entry, and nothing is added when the startup mode is
     * OFF.
     */
    protected void ensureDependencyModeConfig(AgentConfigurationBase config, String queueUri)
    {
        if (config.getStartupMode() != Mode.OFF) {
            if (!config.isManagedEndpointListInitialized())
                config.initializeManagedEndpointList();

            ManagedEndpoint queueEndpoint = new ManagedEndpoint();

            queueEndpoint.setLocation(queueUri);
            queueEndpoint.setDependencyMode(OnOff.ON);

            config.addManagedEndpoint(queueEndpoint);
        }
    }

}
