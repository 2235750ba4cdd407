package com.raldevik.nanoagent.jaxrs.weblogic.handlers;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.discovery.DiscoveryHelper;
import com.raldevik.nanoagent.handlers.BaseInvocationHandler;
import com.raldevik.nanoagent.jaxrs.utils.wsdl.JaxrsEndPoint;
import com.raldevik.nanoagent.jaxrs.weblogic.bootstrap.IJaxrsInvocationHandler;
import com.raldevik.nanoagent.jaxrs.weblogic.bootstrap.JaxrsInvocationInfo;
import com.raldevik.nanoagent.jaxrs.weblogic.bootstrap.JaxrsMethodInfo;
import com.raldevik.nanoagent.jaxrs.weblogic.messages.JaxrsRequestMessage;
import com.raldevik.nanoagent.jaxrs.weblogic.messages.JaxrsResponseMessage;
import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.nanoagent.messaging.core.MessageServiceBase;
import com.raldevik.nanoagent.messaging.messages.IRequestMessage;
import com.raldevik.nanoagent.messaging.messages.IResponseMessage;
import com.raldevik.nanoagent.preprocessors.PreprocessorContext;
import com.raldevik.nanoagent.servlet.handlers.ServletHandlerBase;
import com.raldevik.nanoagent.utils.Utils;
import com.raldevik.nanoagent.wsdl.EjbTimerServiceWsdlCreator;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.nanoagent.ProbeType;
import com.raldevik.util.nanoagent.ServiceGenre;
import com.sun.jersey.api.client.ClientRequest;
import com.sun.jersey.spi.container.ContainerResponse;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * Handler of the JAX-RS actions: resource calls served by Jersey (SERVER, named by the matched
 * resource method) and calls made with the Jersey client (CLIENT, named by the X-BTM-JAXRS-HEAD-*
 * headers the observed server put on its response).
 */
public class JaxrsInvocationHandler extends BaseInvocationHandler implements IJaxrsInvocationHandler {

    public JaxrsInvocationHandler() {
        init(EndpointGenre.JAXRS, ServiceGenre.WEB_APP);
    }

    /**
     * Path template regexes travel inside endpoint URLs, so they are encoded with the URL-safe
     * alphabet and no padding.
     */
    public String base64Encode(String encodeString) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(encodeString.getBytes(StandardCharsets.UTF_8));
    }

    public String base64Decode(String decodeString) {
        return new String(Base64.getUrlDecoder().decode(decodeString), StandardCharsets.UTF_8);
    }

    /**
     * Decides, for the endpoint, whether the call's messages are collected and whether discovery is
     * sent, and keeps both on the invocation info.
     */
    @Override
    public boolean isCollectingMsgs(InvocationInfo info, String endpointID) {
        JaxrsInvocationInfo jaxrsInfo = (JaxrsInvocationInfo) info;
        MessageServiceBase service = getService();
        jaxrsInfo.needCollectMessage = endpointID != null && service != null && service.isInited()
                && service.getAgentConfiguration().collectingMessagesFor(endpointID);
        jaxrsInfo.shouldSendDiscovery = service != null && service.isInited() && !service.isDiscoveryOff();
        return jaxrsInfo.needCollectMessage;
    }

    @Override
    public void handleRequest(InvocationInfo info) {
        JaxrsInvocationInfo jaxrsInfo = (JaxrsInvocationInfo) info;
        if (jaxrsInfo.operationName == null && info.get("JAXRS_CLIENT_REQUEST_KEY") != null) {
            nameByRequest(jaxrsInfo, ((ClientRequest) info.get("JAXRS_CLIENT_REQUEST_KEY")).getURI());
        }
        if (jaxrsInfo.serviceName == null && info.getWsdlInterface() != null) {
            jaxrsInfo.serviceName = Utils.stripPackage(info.getWsdlInterface());
        }
        handleRequestCommon(info);
    }

    /**
     * A server that is not observed sends no X-BTM-JAXRS-HEAD-* headers: the client call is then
     * named by its URI path and HTTP method.
     */
    private void nameByRequest(JaxrsInvocationInfo info, URI uri) {
        info.endpointLocation = uri.getScheme() + "://" + uri.getRawAuthority() + uri.getRawPath();
        info.templateUrl = uri.getRawPath();
        info.operationName = ServletHandlerBase.makeValidXmlName(uri.getPath(), true) + "_" + info.httpMethod;
        info.serviceName = getUnknownServiceName();
        info.serviceNamespace = info.endpointLocation;
        info.operationNamespace = info.endpointLocation;
    }

    /**
     * A served call that ends with an error status is reported as a fault.
     */
    @Override
    public void handleResponse(InvocationInfo info, Object result) {
        if (result instanceof ContainerResponse && ((ContainerResponse) result).getStatus() >= 400) {
            handleFaultCommon(info, null);
        } else {
            handleResponseCommon(info, result);
        }
    }

    @Override
    public void handleFault(InvocationInfo info, Throwable fault) {
        handleFaultCommon(info, fault);
    }

    @Override
    protected IRequestMessage createRequestMessage(InvocationInfo info, PreprocessorContext requestPContext) {
        JaxrsInvocationInfo jaxrsInfo = (JaxrsInvocationInfo) info;
        AgentConfigurationBase config = ((MessageServiceBase) info.getService()).getAgentConfiguration();
        info.setDiscoveryIdentifier(jaxrsInfo.endpointLocation + jaxrsInfo.serviceName + jaxrsInfo.operationName);
        return new JaxrsRequestMessage(jaxrsInfo, getDetectionMode(info), config);
    }

    @Override
    protected IResponseMessage createResponseMessage(InvocationInfo info, Object result) {
        return new JaxrsResponseMessage((JaxrsInvocationInfo) info, null, false,
                ((MessageServiceBase) info.getService()).getAgentConfiguration());
    }

    @Override
    protected IResponseMessage createFaultMessage(InvocationInfo info, Object fault) {
        return new JaxrsResponseMessage((JaxrsInvocationInfo) info, (Throwable) fault, true,
                ((MessageServiceBase) info.getService()).getAgentConfiguration());
    }

    /**
     * Describes the resource class: one operation per resource method and sub-resource locator, as
     * the server action collected them.
     */
    @Override
    protected void doDiscovery(InvocationInfo info, IRequestMessage request, MessageServiceBase service) {
        JaxrsInvocationInfo jaxrsInfo = (JaxrsInvocationInfo) info;
        AgentConfigurationBase config = service.getAgentConfiguration();
        if (jaxrsInfo.methodInfo == null || config.getDiscoveryObject() == null) {
            return;
        }
        String name = request.getServiceName();
        String namespace = request.getServiceNamespace();
        JaxrsEndPoint endPoint = new JaxrsEndPoint(jaxrsInfo.methodInfo);
        StringBuilder wsdl = new StringBuilder(MessageFormat.format(EjbTimerServiceWsdlCreator.defsElementPrefix, namespace));
        for (JaxrsMethodInfo methodInfo : jaxrsInfo.methodInfo) {
            methodInfo.addMessages(wsdl);
        }
        wsdl.append(MessageFormat.format(EjbTimerServiceWsdlCreator.pTypePrefix, name + "PortType"));
        endPoint.generatePortType(wsdl);
        wsdl.append(EjbTimerServiceWsdlCreator.pTypeSuffix);
        wsdl.append(MessageFormat.format(EjbTimerServiceWsdlCreator.bindPrefix, name + "Binding", name + "PortType"));
        endPoint.generateBindString(wsdl, namespace);
        wsdl.append(EjbTimerServiceWsdlCreator.bindSuffix);
        wsdl.append(MessageFormat.format(EjbTimerServiceWsdlCreator.service, name, epGenre.getGenreId(), name + "Binding",
                name + "Port", request.getRequestPath()));
        wsdl.append(EjbTimerServiceWsdlCreator.defsSuffix);

        Map props = new HashMap();
        props.put("ap:wsdlKey", request.getRequestPath());
        DiscoveryHelper.sendDiscoveryMsg(service, ProbeType.WEB_APP, ServiceGenre.WEB_APP, EndpointGenre.JAXRS,
                wsdl.toString(), null, true, config.getManagementRequested(), props);
    }
}
