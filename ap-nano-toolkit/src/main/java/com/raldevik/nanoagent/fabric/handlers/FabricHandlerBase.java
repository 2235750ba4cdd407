package com.raldevik.nanoagent.fabric.handlers;

import com.raldevik.nanoagent.bi.messages.SoapHelper;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;
import com.raldevik.nanoagent.fabric.bootstrap.FabricCommonInfo;
import com.raldevik.nanoagent.fabric.messages.FabricRequestMessage;
import com.raldevik.nanoagent.fabric.messages.FabricResponseMessage;
import com.raldevik.nanoagent.java.messages.JavaFaultMessage;
import com.raldevik.nanoagent.jaxws.jrf.handlers.JrfHandler;
import com.raldevik.nanoagent.messaging.DetectionMode;
import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.nanoagent.messaging.core.IMessageProcessor;
import com.raldevik.nanoagent.messaging.core.MessageServiceBase;
import com.raldevik.nanoagent.messaging.core.MessageServiceFactory;
import com.raldevik.nanoagent.messaging.messages.IRequestMessage;
import com.raldevik.nanoagent.messaging.messages.IResponseMessage;
import com.raldevik.nanoagent.preprocessors.PreprocessorContext;
import com.raldevik.nanoagent.utils.HostPort;
import com.raldevik.nanoagent.utils.Utils;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.nanoagent.ServiceGenre;
import com.raldevik.util.xml.DocumentPrettyPrinter;

import java.io.StringWriter;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

import javax.wsdl.Definition;
import javax.wsdl.factory.WSDLFactory;
import javax.xml.soap.SOAPMessage;

import oracle.fabric.common.NormalizedMessage;
import oracle.webservices.provider.MessageContext;

import org.w3c.dom.Element;

/**
 * Shared base of the SOA fabric handlers. SOAP envelopes are reported as the JRF handler reports
 * them (keys SOAP_MESSAGE, ENDPOINT_ADDRESS, MESSAGE_ID); other fabric messages (normalized
 * messages, records, events) as fabric messages with their payload text. The caller travels on
 * the thread and, between components, in the property "btm.cdi" of the normalized message
 * ("btm.callback.cdi" on callbacks). Discovery sends the WSDL definition the action found, if any.
 */
public abstract class FabricHandlerBase extends JrfHandler implements FabricCommonInfo {

    private static final String GENRE_PREFIX = "urn:com.raldevik.servicegenres:";

    /** Properties of the normalized message that carry the caller to the next component. */
    public static final String CDI_PROPERTY = "btm.cdi";
    public static final String CALLBACK_CDI_PROPERTY = "btm.callback.cdi";

    /** The key of the address (or of the SOAP message context) in the invocation, or null. */
    private final Object addressKey;

    protected FabricHandlerBase(String shortGenreId) {
        this(shortGenreId, ServiceGenre.WEB_SERVICE, null);
    }

    /**
     * @param shortGenreId SOA_WS, SOA_WSA, SOA_DIRECT, ...: the endpoint genre of the SOA probe
     * @param addressKey   the key of the called address in the invocation, or of the SOAP message
     *                     context whose request URL is the address; null: the address is built
     */
    protected FabricHandlerBase(String shortGenreId, ServiceGenre serviceGenre, Object addressKey) {
        super();
        init(EndpointGenre.getOrCreateInstance(GENRE_PREFIX + shortGenreId, shortGenreId, "SOA"), serviceGenre);
        this.addressKey = addressKey;
    }

    @Override
    public void handleFault(InvocationInfo info, Throwable fault) {
        handleFaultCommon(info, fault);
    }

    /**
     * The address of the endpoint: the called address or the request URL the transport gives, else
     * the composite's DN and the service under the genre's base address, e.g.
     * http://host:8080/SOA_DIRECT/default/Shop!1.0/OrderService.
     */
    protected String getEndpointAddress(InvocationInfo info) {
        Object address = addressKey == null ? null : info.get(addressKey);
        if (address instanceof MessageContext) {
            address = ((MessageContext) address).getProperty(FABRIC_HTTP_REQUEST_URL);
        }
        return address != null ? (String) address : Utils.constructEpUrl(epGenre, (HostPort) info.getHostPort(),
                info.get(COMMON.compositeDN) + "/" + info.serviceName);
    }

    /** The address the request came from, where the message tells it. */
    protected String getClientAddress(InvocationInfo info) {
        return (String) getRequestProperty(info, FABRIC_HTTP_REMOTE_PROP);
    }

    /** A property of the request when it is a normalized message, else null. */
    protected Object getRequestProperty(InvocationInfo info, String name) {
        Object request = info.get(COMMON.requestMessage);
        return request instanceof NormalizedMessage ? ((NormalizedMessage) request).getProperty(name) : null;
    }

    /** The name of the message property that carries the caller: the callback one on callbacks. */
    protected String getCDIProperty(InvocationInfo info) {
        return info.get(WIRE.callback, Boolean.FALSE) ? CALLBACK_CDI_PROPERTY : CDI_PROPERTY;
    }

    /** The dehydrated caller that came with the request, or null. */
    protected String getCarriedCDI(InvocationInfo info) {
        return (String) getRequestProperty(info, getCDIProperty(info));
    }

    /** Puts the dehydrated caller into the request, so the fabric hands it to the next component. */
    protected void carryCDI(InvocationInfo info, String cdi) {
        Object request = info.get(COMMON.requestMessage);
        if (request instanceof NormalizedMessage) {
            ((NormalizedMessage) request).getProperties().put(getCDIProperty(info), cdi);
        }
    }

    /**
     * The caller on this thread, else the one the request carries, bound to the configuration of
     * its own genre's service.
     */
    @Override
    protected CallerDependencyInfo getCDI(InvocationInfo info) {
        CallerDependencyInfo cdi = getCaller();
        String carried = cdi == null ? getCarriedCDI(info) : null;
        if (carried == null || carried.length() == 0) {
            return cdi;
        }
        MessageServiceBase service = (MessageServiceBase) info.getService();
        cdi = CallerDependencyInfo.rehydrate(carried, service.getAgentConfiguration());
        EndpointGenre genre = EndpointGenre.getInstance(cdi.getGenreId());
        MessageServiceBase callerService = genre == null ? null : MessageServiceFactory.getService(genre);
        if (callerService != null) {
            cdi.setConfig(callerService.getAgentConfiguration());
        }
        return cdi;
    }

    @Override
    protected boolean setCDI(CallerDependencyInfo cdi, InvocationInfo info) {
        boolean set = super.setCDI(cdi, info);
        if (set) {
            carryCDI(info, cdi.dehydrate(cdi.getGenreId()));
        }
        return set;
    }

    @Override
    protected IRequestMessage createRequestMessage(InvocationInfo info, PreprocessorContext pContext) throws Throwable {
        Object request = info.get(COMMON.requestMessage);
        info.put("ENDPOINT_ADDRESS", getEndpointAddress(info));
        if (request instanceof SOAPMessage) {
            info.put("SOAP_MESSAGE", request);
            return super.createRequestMessage(info, pContext);
        }
        DetectionMode mode = getDetectionMode(info);
        AgentConfigurationBase config = ((MessageServiceBase) info.getService()).getAgentConfiguration();
        String path = (String) info.get("ENDPOINT_ADDRESS");
        info.setDiscoveryIdentifier(path);
        return new FabricRequestMessage(info, epGenre, config, getCDI(info), config.getNextMessageId(mode), mode,
                path, getClientAddress(info), (String) getRequestProperty(info, FABRIC_ECID_PROP), getRequestPayload(info));
    }

    @Override
    protected IResponseMessage createResponseMessage(InvocationInfo info, Object result) throws Throwable {
        if (info.get("SOAP_MESSAGE") != null) {
            // the reply envelope, or none
            info.put("SOAP_MESSAGE", result instanceof SOAPMessage ? result : null);
            return super.createResponseMessage(info, result);
        }
        IMessageProcessor processor = (IMessageProcessor) info.get(MESSAGE_PROCESSOR_PROPERTY);
        return new FabricResponseMessage(epGenre, getPayload(result), processor.shouldCollectMessages());
    }

    @Override
    protected IResponseMessage createFaultMessage(InvocationInfo info, Object fault) throws Throwable {
        return new JavaFaultMessage((Throwable) fault, epGenre);
    }

    /** The text of the request. */
    protected String getRequestPayload(InvocationInfo info) throws Exception {
        return getPayload(info.get(COMMON.requestMessage));
    }

    /**
     * The text of a message: a SOAP envelope, the parts of a normalized message; null for others.
     */
    protected String getPayload(Object message) throws Exception {
        if (message instanceof SOAPMessage) {
            return SoapHelper.getString((SOAPMessage) message);
        }
        if (message instanceof NormalizedMessage) {
            StringBuilder text = new StringBuilder();
            Map<String, Element> parts = ((NormalizedMessage) message).getPayload();
            for (Iterator<Element> it = parts.values().iterator(); it.hasNext();) {
                text.append(print(it.next()));
            }
            return text.toString();
        }
        return null;
    }

    /** An element as XML text without declaration. */
    protected static String print(Element element) {
        DocumentPrettyPrinter printer = new DocumentPrettyPrinter(element);
        printer.setXMLDeclaration(false);
        return printer.toString();
    }

    /** Sends the WSDL definition the action put into the invocation; without one there is no discovery. */
    @Override
    protected void doDiscovery(InvocationInfo info, IRequestMessage request, MessageServiceBase service) throws Throwable {
        Definition definition = (Definition) info.get(WSDL.definition);
        if (definition == null) {
            if (handlerLogger.isLoggable(Level.FINE)) {
                handlerLogger.fine("No WSDL definition for discovery of " + request.getRequestPath());
            }
            return;
        }
        StringWriter wsdl = new StringWriter();
        WSDLFactory.newInstance().newWSDLWriter().writeWSDL(definition, wsdl);
        doDiscovery(info, request, service, null, null, null, null, wsdl.toString(), false, null, null, null, null, null);
    }

    /** The definition is at hand, so discovery runs in the request's thread. */
    @Override
    protected boolean canDoThreadedDiscovery(InvocationInfo info, PreprocessorContext pContext,
                                             IRequestMessage request, MessageServiceBase service) {
        return false;
    }
}
