package com.raldevik.nanoagent.jms.weblogic.handlers;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.configuration.IManagedEndpoint;
import com.raldevik.nanoagent.configuration.impl.ManagedEndpoint;
import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;
import com.raldevik.nanoagent.discovery.DiscoveryHelper;
import com.raldevik.nanoagent.jms.weblogic.messages.JmsRequestMessage;
import com.raldevik.nanoagent.messaging.DetectionMode;
import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.nanoagent.messaging.core.MessageServiceBase;
import com.raldevik.nanoagent.messaging.messages.IRequestMessage;
import com.raldevik.nanoagent.preprocessors.PreprocessorContext;
import com.raldevik.nanoagent.utils.HostPort;
import com.raldevik.nanoagent.utils.Utils;
import com.raldevik.nanoagent.wsdl.WsdlCreator;
import com.raldevik.nanoagent.wsdl.WsdlCreatorFactory;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.nanoagent.ServiceGenre;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * This class handles the request-response for JMS resources
 *
 */
public class JmsResourcesHandler
    extends JmsBaseHandler
{

    /**
     * Default constructor.
     */
    public JmsResourcesHandler ()
    {
        // initialize the 'instance specific' members
        init (EndpointGenre.JMS, ServiceGenre.JMS_RESOURCE);
    }

    /**
     * See base class for javadoc.
     *
     * @param info See base class for javadoc.
     * @param requestPContext See base class for javadoc.
     * @return See base class for javadoc.
     * @throws Throwable See base class for javadoc.
     */
    protected IRequestMessage createRequestMessage (
        final InvocationInfo info,
        final PreprocessorContext requestPContext
    ) throws Throwable
    {
        // As in the listener handler, REQUEST_PATH is stored before modifyConfiguration, which
        // reads it.
        DetectionMode invocationDetectionMode = getDetectionMode (info);
        MessageServiceBase service = (MessageServiceBase) info.getService ();
        AgentConfigurationBase agentConfig = service.getAgentConfiguration ();

        // Only spaces are encoded, so "My Queue" becomes "My%20Queue"; other characters pass
        // through.
        String destName = info.serviceName.replace(" ", "%20");

        String requestPath = Utils.constructEpUrl (epGenre, getHostPort (info), destName);
        String requestUri = Utils.constructRequestPath (epGenre, destName);
        // Guarded so the message string is built only when FINER is enabled.
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.log(Level.FINER, "create request message for endpoint: " + requestPath);
        }

        info.put ("REQUEST_PATH", requestPath);
        info.put ("REQUEST_URI", requestUri);

        info.setDiscoveryIdentifier (requestPath);
        // As in the listener handler, only non-local connections change the configuration.
        if (!info.get ("JMS_CONNECTION_ISLOCAL", Boolean.valueOf (false))) {
            modifyConfiguration (info, getCDI (info));
        }

        JmsRequestMessage reqMessage = new JmsRequestMessage (
            info,
            epGenre,
            agentConfig,
            getCDI (info),
            HostPort.getLocalIPAddress (),
            info.interactionId,
            info.clientInteractionId,
            invocationDetectionMode,
            requestPath,
            requestUri);

        return reqMessage;
    }

    /**
     * Add the managed endpoint for this endpoint, based on the from CDI
     * endpoint (if it is not present already)
     */
    private void modifyConfiguration (
        InvocationInfo info,
        CallerDependencyInfo cdi)
    {
        // Expects a non-null cdi whose config is an AgentConfigurationBase. The copy runs opposite
        // to the listener handler: modes come from the caller's managed endpoint and go to this
        // resource's endpoint.
        AgentConfigurationBase fromConfig = (AgentConfigurationBase) cdi.getConfig();
        MessageServiceBase service = (MessageServiceBase) info.getService();
        AgentConfigurationBase toConfig = service.getAgentConfiguration();

        // Skipped when this resource already has a managed endpoint, so an existing entry is never
        // overwritten.
        if (null == toConfig.getManagedEndpoint(
                (String) info.get("REQUEST_PATH"))) {
            IManagedEndpoint fromEP = fromConfig.getManagedEndpoint(
                cdi.getEndpointLocation());
            if (fromEP != null) {
                ManagedEndpoint jmsResourceMEP = new ManagedEndpoint();
                jmsResourceMEP.setLocation((String) info.get("REQUEST_PATH"));
                jmsResourceMEP.setDependencyMode(fromEP.getDependencyMode());
                jmsResourceMEP.setMeasurementMode(fromEP.getMeasurementMode());
                jmsResourceMEP.setMessageMode(fromEP.getMessageMode());
                toConfig.addManagedEndpoint(jmsResourceMEP);
            }
        }
    }

    /**
     * See base class for javadoc.
     *
     * @param info See base class for javadoc.
     * @param config See base class for javadoc.
     * @param fromCDI See base class for javadoc.
     * @return See base class for javadoc.
     */
    protected boolean relayOnly (
        final InvocationInfo info,
        final AgentConfigurationBase config,
        final CallerDependencyInfo fromCDI)
    {
        // Unlike the listener handler, there is no queue check: any local connection with
        // JMS-FIRST relay on is relay only.
        boolean isWavetopOn =
            relayConfigContains ("JMS-FIRST", config);
        boolean isLocal = info.get ("JMS_CONNECTION_ISLOCAL",
                                    Boolean.valueOf (false));

        return (isWavetopOn && isLocal);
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

        initWsdlCreator (creator, info, requestMessage, false, null, null);

        String wsdlText = DiscoveryHelper.getWSDL (
            info.getWsdlInterface(),
            serviceGenre,
            epGenre,
            creator,
            false);

        //get the container base address to construct the remote container
        //base address in discovery message 
        String remoteContainerBaseAddr = 
            ((requestMessage.getRequestPath()).split("JMS"))[0].replaceFirst(
                "apjms", "http");
                
        Map<String, String> discoveryProps = new HashMap<String, String>();
        discoveryProps.put("ap:containerBaseAddress", remoteContainerBaseAddr);
        
        // This extra property is the only difference from the base discovery.
        DiscoveryHelper.sendDiscoveryMsg (
            service,
            epGenre.getProbeType(),
            serviceGenre,
            epGenre,
            wsdlText,
            null,
            true,
            service.getAgentConfiguration().getManagementRequested(),
            discoveryProps);
    }

    /**
     * removeCDI
     *
     * @param info InvocationInfo
     * @return CallerDependencyInfo
     */
    protected CallerDependencyInfo removeCDI (final InvocationInfo info)
    {
        // The invocation is not consulted; the caller comes from removeCaller.
        return removeCaller();
    }

    /**
     * See base class for javadoc.
     *
     * @param cdi See base class for javadoc.
     * @param info See base class for javadoc.
     * @return See base class for javadoc.
     */
    protected boolean setCDI (
        final CallerDependencyInfo cdi,
        final InvocationInfo info)
    {
        // A null CDI is expected when JMS-FIRST relay is on and no caller is in the thread local,
        // so it is logged at FINER only.
        if (cdi == null) {
            getLogger().log(Level.FINER,
                            "The from CDI is null. It could be JMS wavetop on and no from CDI in the thread local");
            return false;
        }

        // Only "send" carries the CDI, written as a message property under the same name the
        // listener handler reads back.
        if (info.getOperationName().equals("send")) {
            Message jmsMsg = (Message) info.getArguments () [0];
            try
            {
                // The property is set before the base call, so the base class is told of the CDI
                // only if the message accepted it.
                jmsMsg.setStringProperty (
                    "APJMS_FROM_CDI_STRING", cdi.dehydrateEx ());
                return super.setCDI(cdi, info);
            }
            catch (JMSException e)
            {
                getLogger ().log (
                    Level.FINER,
                    "Cannot set the CDI into the JMS message: ",
                    e);
                return false;
            }
        }
        else {
            return false;
        }
    }

}
