package com.raldevik.nanoagent.jms.weblogic.handlers;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.discovery.DiscoveryHelper;
import com.raldevik.nanoagent.handlers.BaseInvocationHandler;
import com.raldevik.nanoagent.jms.weblogic.bootstrap.JmsCommonInfo;
import com.raldevik.nanoagent.jms.weblogic.messages.JmsFaultMessage;
import com.raldevik.nanoagent.jms.weblogic.messages.JmsResponseMessage;
import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.nanoagent.messaging.core.IMessageProcessor;
import com.raldevik.nanoagent.messaging.core.MessageServiceBase;
import com.raldevik.nanoagent.messaging.messages.IRequestMessage;
import com.raldevik.nanoagent.messaging.messages.IResponseMessage;
import com.raldevik.nanoagent.preprocessors.PreprocessorContext;
import com.raldevik.nanoagent.utils.HostPort;
import com.raldevik.nanoagent.wsdl.WsdlCreator;
import com.raldevik.nanoagent.wsdl.WsdlCreatorFactory;

import java.util.Properties;

/**
 *
 * This class abstracts all the common functions to all JMS related invocations
 * into one place.
 * 
 */
public class JmsBaseHandler
    extends BaseInvocationHandler
    implements JmsCommonInfo
{

    /**
     * See base class for javadoc.
     *
     * @param info See base class for javadoc.
     */
    public void handleRequest (final InvocationInfo info)
    {
        //invoke super's request handler method. this will start
        // processing the request on the generic path
        super.handleRequestCommon (info);
    }

    /**
     * See base class for javadoc.
     *
     * @param info See base class for javadoc.
     */
    public void handleResponse (final InvocationInfo info, final Object result)
    {
        //invoke super's response handler method. this will start
        // processing the response on the generic path
        super.handleResponseCommon (info, result);
    }

    /**
     * See base class for javadoc.
     *
     * @param info See base class for javadoc.
     */
    public void handleFault (final InvocationInfo info, final Throwable t)
    {
        //invoke super's fault handler method. this will start
        // processing the fault on the generic path
        super.handleFaultCommon (info, t);
    }

    /**
     * See base class for javadoc.
     *
     * @param info See base class for javadoc.
     * @return See base class for javadoc.
     */
    protected HostPort getHostPort (final InvocationInfo info)
    {
        // The host, port and scheme from the invocation are used only when all three are present;
        // otherwise the base class decides. JVMID_PORT must hold an Integer or the cast fails.
        HostPort hp = null;

        if (info.get ("JVMID_ADDR") != null &&
                info.get("JVMID_PORT") != null &&
                info.get("SCHEME") != null)
            hp = new HostPort (
                (String) info.get ("JVMID_ADDR"),
                ((Integer) info.get ("JVMID_PORT")).intValue (),
                (String) info.get ("SCHEME"));
        else
            hp = super.getHostPort (info);
        return hp;
    }

    /**
     * See base class for javadoc.
     *
     * @param info See base class for javadoc.
     * @param result See base class for javadoc.
     * @return See base class for javadoc.
     * @throws Throwable See base class for javadoc.
     */
    protected IResponseMessage createResponseMessage (
        final InvocationInfo info,
        final Object result
    ) throws Throwable
    {
        // Assumes the invocation's service is a MessageServiceBase; the cast fails otherwise.
        MessageServiceBase service = (MessageServiceBase) info.getService ();
        AgentConfigurationBase agentConfig = service.getAgentConfiguration ();
        String operationName = (String) info.get ("OPERATION_NAME");
        String operationNs = (String) info.get ("OPERATION_NS");
        IMessageProcessor processor = (IMessageProcessor)
            info.get ("MESSAGE_PROCESSOR");

        // Whether message content is collected follows the processor stored under
        // MESSAGE_PROCESSOR, which must be present.
        return new JmsResponseMessage (
            operationName,
            operationNs,
            result,
            epGenre,
            agentConfig.getExtensionPropMap (),
            processor.shouldCollectMessages ());
    }

    /**
     * See base class for javadoc.
     *
     * @param info See base class for javadoc.
     * @param throwable See base class for javadoc.
     * @return See base class for javadoc.
     * @throws Throwable See base class for javadoc.
     */
    protected IResponseMessage createFaultMessage (
        final InvocationInfo info,
        final Object throwable
    ) throws Throwable
    {
        // The info argument is not used, and throwable must be a Throwable or the cast fails.
        return new JmsFaultMessage (
            (Throwable) throwable,
            epGenre);
    }

    /**
     * See base class for javadoc.
     *
     * @param info See base class for javadoc.
     * @param requestMessage See base class for javadoc.
     * @param service See base class for javadoc.
     * @throws Throwable See base class for javadoc.
     */
    protected void doDiscovery (
        InvocationInfo info,
        IRequestMessage requestMessage,
        MessageServiceBase service)
        throws Throwable
    {
        WsdlCreator creator =
            WsdlCreatorFactory.getInstance().getWsdlCreator (epGenre);

        // The creator must be configured before getWSDL uses it. No SOAP action and no
        // user-defined attributes are added.
        initWsdlCreator (creator, info, requestMessage, false, null, null);

        String wsdlText = DiscoveryHelper.getWSDL (
            info.getWsdlInterface(),
            serviceGenre,
            epGenre,
            creator,
            false);

        // Base discovery sends no extra properties; the resources handler overrides this to add a
        // container base address.
        DiscoveryHelper.sendDiscoveryMsg (
            service,
            epGenre.getProbeType(),
            serviceGenre,
            epGenre,
            wsdlText,
            null,
            true,
            service.getAgentConfiguration().getManagementRequested(),
            null);
    }

    /**
     * This method initializes the WSDL Creator.
     *
     * @param creator WSDL Creator instance.
     * @param info InvocationInfo instance.
     * @param requestMessage requestMessage instance.
     * @param addSoapAction true if we want to add the soap action, false
     * otherwise.
     * @param serviceUDAs contains service level user defined attributes.
     * @param endpointUDAs contains endpoint level user defined attributes.
     */
    protected void initWsdlCreator (
        WsdlCreator creator,
        InvocationInfo info,
        IRequestMessage requestMessage,
        boolean addSoapAction,
        Properties serviceUDAs,
        Properties endpointUDAs)
    {
        // Port type, binding and port names derive from serviceName, so "Orders" gives
        // "OrdersPortType", "OrdersBinding" and "OrdersPort". The namespace, service element name
        // and location come from the request message instead.
        creator.setTargetNamespace (requestMessage.getServiceNamespace ());
        creator.setPortTypeName (info.serviceName + "PortType");
        creator.setBindingName (info.serviceName + "Binding");
        creator.setServiceElementName (requestMessage.getServiceName ());
        creator.setServicePortName (info.serviceName + "Port");
        creator.setLocationUrl (requestMessage.getRequestPath());
        creator.setAddSoapAction (addSoapAction);
        creator.setServiceUDAs (serviceUDAs);
        creator.setEndpointUDAs (endpointUDAs);
    }

    /**
     * See base class for method documentation.
     */
    protected boolean canDoThreadedDiscovery (
        final InvocationInfo info,
        final PreprocessorContext pContext,
        final IRequestMessage requestMessage,
        final MessageServiceBase service)
    {
        // JMS invocations always allow discovery on a separate thread, whatever the arguments.
        return true;
    }

}
