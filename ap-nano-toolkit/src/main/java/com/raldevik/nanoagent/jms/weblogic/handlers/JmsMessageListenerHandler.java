package com.raldevik.nanoagent.jms.weblogic.handlers;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.configuration.IManagedEndpoint;
import com.raldevik.nanoagent.configuration.impl.ManagedEndpoint;
import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;
import com.raldevik.nanoagent.jms.weblogic.bootstrap.JmsMessageListenerCommonInfo;
import com.raldevik.nanoagent.jms.weblogic.messages.JmsRequestMessage;
import com.raldevik.nanoagent.jms.weblogic.messages.JmsResponseMessage;
import com.raldevik.nanoagent.messaging.DetectionMode;
import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.nanoagent.messaging.core.MessageServiceBase;
import com.raldevik.nanoagent.messaging.core.MessageServiceFactory;
import com.raldevik.nanoagent.messaging.messages.IRequestMessage;
import com.raldevik.nanoagent.messaging.messages.IResponseMessage;
import com.raldevik.nanoagent.preprocessors.PreprocessorContext;
import com.raldevik.nanoagent.utils.HostPort;
import com.raldevik.nanoagent.utils.Utils;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.nanoagent.ServiceGenre;

import java.util.logging.Level;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * This class handles and re-plays the request-response for JMS Message Listener
 *
 */
public class JmsMessageListenerHandler
    extends JmsBaseHandler
    implements JmsMessageListenerCommonInfo
{

    /**
     * Default constructor.
     */
    public JmsMessageListenerHandler ()
    {
        // initialize the 'instance specific' members
        init (EndpointGenre.JMS, ServiceGenre.MESSAGE_LISTENER);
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
        // REQUEST_PATH must be stored before modifyConfiguration runs, because that method looks
        // up this endpoint by it.
        DetectionMode invocationDetectionMode = getDetectionMode (info);
        MessageServiceBase service = (MessageServiceBase) info.getService ();
        AgentConfigurationBase agentConfig = service.getAgentConfiguration ();

        // The endpoint URI joins namespace and name with a dot, so "a.b" and "Orders" give
        // "a.b.Orders".
        String epURI = info.serviceNamespace + "." + info.serviceName;

        String requestPath = Utils.constructEpUrl (
            epGenre, getHostPort (info), epURI);

        String requestUri = Utils.constructRequestPath (
            epGenre, epURI);

        info.put ("REQUEST_PATH", requestPath);
        info.put ("REQUEST_URI", requestUri);

        // Discovery is keyed by the full endpoint URL, not by the shorter request URI.
        info.setDiscoveryIdentifier (requestPath);

        // The configuration changes only for messages from a non-local connection; the flag
        // defaults to false when absent.
        if (!info.get ("JMS_CONNECTION_ISLOCAL", Boolean.valueOf (false))) {
            modifyConfiguration (info, getCDI (info));
        }

        // getCDI is evaluated again here, so the property is read and rehydrated a second time.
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
     * See base class for javadoc.
     *
     * @param info See base class for javadoc.
     * @param result See base class for javadoc.
     * @return See base class for javadoc.
     * @throws Throwable See base class for javadoc.
     */
    protected IResponseMessage createResponseMessage (
        final InvocationInfo info,
        final Object result)
        throws Throwable
    {
        JmsResponseMessage respMsg =
            (JmsResponseMessage) super.createResponseMessage (info, result);
        CallerDependencyInfo cdi = getCDI (info);
        // The ECID header is added only when the message carries a caller CDI that has an ECID.
        if (cdi != null && cdi.getECID() != null) {
            respMsg.addECIDHeader (cdi.getECID());
        }
        return respMsg;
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
        // Relay only when JMS-FIRST relay is on, the listener is on a queue and the connection is
        // local. IS_QUEUE defaults to true and JMS_CONNECTION_ISLOCAL to false when absent.
        boolean isWavetopOn =
            relayConfigContains ("JMS-FIRST", config);
        boolean isQueueListener = info.get ("IS_QUEUE", Boolean.valueOf (true));
        boolean isLocal = info.get ("JMS_CONNECTION_ISLOCAL",
                                    Boolean.valueOf (false));

        return (isWavetopOn && isQueueListener && isLocal);
    }

    /**
     * See base class for javadoc.
     *
     * @param info See base class for javadoc.
     * @return See base class for javadoc.
     */
    protected CallerDependencyInfo getCDI (final InvocationInfo info)
    {
        // The first invocation argument must be the JMS message.
        Message jmsMsg = (Message) info.getArguments () [0];
        CallerDependencyInfo cdi = null;
        
        try
        {
            String cdiString =
                jmsMsg.getStringProperty ("APJMS_FROM_CDI_STRING");
            AgentConfigurationBase config =
                ((MessageServiceBase) info.getService ()).getAgentConfiguration();
            // A missing or empty property means there is no caller, so null is returned.
            if (cdiString == null || cdiString.length () < 1)
                return null;

            cdi = CallerDependencyInfo.rehydrateEx (cdiString, config);
            // The rehydrated CDI's config is replaced with that of the service for the caller's
            // own genre.
            cdi.setConfig (MessageServiceFactory.getService (
                                 EndpointGenre.getInstance (
                                     cdi.getGenreId ())).getAgentConfiguration());
        }
        catch (JMSException e)
        {
            // Only JMSException is handled here; other failures while rehydrating propagate to the
            // caller.
            getLogger ().log (Level.WARNING,
                              "Cannot get the from CDI from the JMS message: ",
                              e);
            cdi = null;
        }

        return cdi;
    }

    /**
     * Adds a managed endpoint for the from CDI location, using the modes of
     * this endpoint, if the configuration does not have one yet.
     */
    private void modifyConfiguration (
        InvocationInfo info,
        CallerDependencyInfo cdi)
    {
        // Copies the dependency, measurement and message modes of this endpoint to a new managed
        // endpoint at the caller's location. Nothing changes when the caller already has one or
        // this endpoint has none.
        if (cdi != null) {
            MessageServiceBase service = (MessageServiceBase) info.getService ();
            AgentConfigurationBase jmsConfig = service.getAgentConfiguration();

            IManagedEndpoint mep = jmsConfig.getManagedEndpoint (
                cdi.getEndpointLocation());

            if (mep == null) {
                IManagedEndpoint currentMEP = 
                    jmsConfig.getManagedEndpoint ((String) info.get (
                        "REQUEST_PATH"));
                if (currentMEP != null) {
                    // create the endpoint 
                    ManagedEndpoint fromEP = new ManagedEndpoint();
    
                    // set the endpoint location
                    fromEP.setLocation (cdi.getEndpointLocation());
    
                    // set the parameters
                    fromEP.setDependencyMode (currentMEP.getDependencyMode());
                    fromEP.setMeasurementMode (currentMEP.getMeasurementMode());
                    fromEP.setMessageMode (currentMEP.getMessageMode());
    
                    // add the endpoint to the configuration instance
                    jmsConfig.addManagedEndpoint (fromEP);
                }
            }
        }
        else
        {
            getLogger().log(
                Level.FINEST,
                "From CDI is null. do not need to change the configuration instance");
        }
    }

}
