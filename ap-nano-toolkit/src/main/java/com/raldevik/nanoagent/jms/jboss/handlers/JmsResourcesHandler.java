/*
 * Handles JMS resource invocations on a JBoss container using HornetQ messages. It builds request
 * messages addressed by destination name, writes the caller dependency info into outgoing messages
 * on "send", and sends discovery for the resource. getHostPort picks the address used in the
 * endpoint URL. createRequestMessage stores REQUEST_PATH in the invocation info, and
 * modifyConfiguration and doDiscovery later read it back from there. On a remote connection,
 * settings flow from the sender to the destination: the destination's endpoint inherits the modes
 * of the sender's managed endpoint, the reverse of the listener handler.
 */
package com.raldevik.nanoagent.jms.jboss.handlers;

import com.raldevik.container.ContainerNotReadyException;
import com.raldevik.container.impl.jboss.JBossContainerInformation;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.configuration.IManagedEndpoint;
import com.raldevik.nanoagent.configuration.impl.ManagedEndpoint;
import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;
import com.raldevik.nanoagent.discovery.DiscoveryHelper;
import com.raldevik.nanoagent.discovery.IDiscovery;
import com.raldevik.nanoagent.jms.weblogic.handlers.JmsBaseHandler;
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

import org.hornetq.jms.client.HornetQMessage;

public class JmsResourcesHandler extends JmsBaseHandler {

	public JmsResourcesHandler() {
		init(EndpointGenre.JMS, ServiceGenre.JMS_RESOURCE);
	}
	
	@Override
	protected HostPort getHostPort(InvocationInfo info) {
		HostPort hp = null;
		if ((info.get("JVMID_ADDR") != null) && (info.get("JVMID_PORT") != null) && (info.get("SCHEME")) != null) {
			String host = (String) info.get("JVMID_ADDR");
			if (host.equals("localhost") || host.equals("127.0.0.1")) {
				try {
					hp = Utils.getBaseAddress();
				} catch (ContainerNotReadyException e) {
					hp = super.getHostPort(info);
				}
				if (JBossContainerInformation.getJmsPort() > 0) {
					hp.setPort(JBossContainerInformation.getJmsPort());
				} 
			} else {
				hp = new HostPort((String) info.get("JVMID_ADDR"), (Integer) info.get("JVMID_PORT"), (String) info.get("SCHEME"));
				
			}
		} else {
			// Without all three keys, the superclass address is used, with the same JMS port
			// override.
			hp = super.getHostPort(info);
			if (JBossContainerInformation.getJmsPort() > 0) {
				hp.setPort(JBossContainerInformation.getJmsPort());
			} 
		}
		return hp;
	}

	@Override
	protected IRequestMessage createRequestMessage(InvocationInfo info,
			PreprocessorContext requestPContext) throws Throwable {
		DetectionMode invocationDetectionMode = getDetectionMode(info);

		MessageServiceBase service = (MessageServiceBase) info.getService();
		AgentConfigurationBase agentConfig = service.getAgentConfiguration();
		// Spaces are encoded so the name is valid in a URL, e.g. "My Queue" becomes "My%20Queue".
		String destName = info.serviceName.replace(" ", "%20");

		String requestPath = Utils.constructEpUrl(epGenre, getHostPort(info),
				destName);
		String requestUri = Utils.constructRequestPath(epGenre, destName);

		info.put("REQUEST_PATH", requestPath);
		info.put("REQUEST_URI", requestUri);

		// A missing locality flag counts as remote, so the configuration copy runs.
		if (!info.get("JMS_CONNECTION_ISLOCAL", false)) { // message came over a
															// remote connection
			modifyConfiguration(info, getCDI(info));
		}

		JmsRequestMessage reqMessage = new JmsRequestMessage(info, epGenre,
				agentConfig, getCDI(info), HostPort.getLocalIPAddress(),
				info.interactionId, info.clientInteractionId,
				invocationDetectionMode, requestPath, requestUri);

		return reqMessage;
	}

	private void modifyConfiguration(InvocationInfo info, CallerDependencyInfo cdi) {

		// The sender's settings are looked up in the configuration attached to the CDI, not in
		// this service's configuration.
		AgentConfigurationBase fromConfig = (AgentConfigurationBase) cdi.getConfig();

		MessageServiceBase service = (MessageServiceBase) info.getService();
		AgentConfigurationBase toConfig = service.getAgentConfiguration();

		// A destination endpoint that is already managed keeps its settings. A new one is added
		// only when the sender's location is managed in the sender's configuration.
		if (null == toConfig.getManagedEndpoint((String) info.get("REQUEST_PATH"))) {
			IManagedEndpoint fromEP = fromConfig.getManagedEndpoint(cdi
					.getEndpointLocation());
			if (fromEP != null) {
				ManagedEndpoint jmsResourceMEP = new ManagedEndpoint();
				jmsResourceMEP.setLocation((String) info
						.get("REQUEST_PATH"));
				jmsResourceMEP.setDependencyMode(fromEP.getDependencyMode());
				jmsResourceMEP.setMeasurementMode(fromEP.getMeasurementMode());
				jmsResourceMEP.setMessageMode(fromEP.getMessageMode());
				toConfig.addManagedEndpoint(jmsResourceMEP);
			}
		}

	}

	/**
	 * Unlike the listener handler, there is no queue check here, so topic resources on local
	 * connections are relayed as well.
	 */
	@Override
	protected boolean relayOnly(InvocationInfo info,
			AgentConfigurationBase config, CallerDependencyInfo fromCDI) {
		// Relay only for local connections when JMS-FIRST relay is configured
		return ((info.get("JMS_CONNECTION_ISLOCAL", false)) && (relayConfigContains(
				"JMS-FIRST", config)));
	}
	
	@Override
	protected void doDiscovery(InvocationInfo info,
			IRequestMessage requestMessage, MessageServiceBase service)
			throws Throwable {
		IDiscovery discovery = service.getAgentConfiguration().getDiscoveryObject();

		// The cache key concatenates the path, name and namespace, and DiscoveryHelper decides per
		// key whether discovery is still due.
		String cacheKey = info.get("REQUEST_PATH") + info.serviceName + info.serviceNamespace;
		boolean sendDiscovery = DiscoveryHelper.shouldSendDiscovery(cacheKey, discovery);
		if (sendDiscovery) {
			WsdlCreator creator = WsdlCreatorFactory.getInstance()
					.getWsdlCreator(epGenre);
			initWsdlCreator(creator, info, requestMessage, false, null, null);
			String wsdlText = DiscoveryHelper.getWSDL(info.getWsdlInterface(),
					serviceGenre, epGenre, creator, false);
			// Adding props to discovery message for JMS resources
			String remoteContainerBaseAddr = requestMessage.getRequestPath().split("JMS")[0].replaceFirst("apjms", "http");
			Map<String, String> discoveryProps = new HashMap<String, String>();
			discoveryProps.put("ap:containerBaseAddress", remoteContainerBaseAddr);

			DiscoveryHelper.sendDiscoveryMsg(service, epGenre.getProbeType(),
					serviceGenre, epGenre, wsdlText, null, true,
					service.getAgentConfiguration().getManagementRequested(), discoveryProps);
		}

	}
	
	@Override
	protected boolean setCDI(CallerDependencyInfo cdi, InvocationInfo info) {
		// Only a "send" operation gets the CDI. It is stored dehydrated with its own genre id
		// under the same property the receiver reads, and the argument must be a HornetQMessage.
		if (info.getOperationName().equals("send")) {
			HornetQMessage jmsMsg = (HornetQMessage) info.getArguments()[0];
			try {
				jmsMsg.setStringProperty("APJMS_FROM_CDI_STRING", cdi.dehydrate(cdi.getGenreId()));
				return true;
			} catch (JMSException e) {
				// A failed write is logged at FINER and reported as false, so the send itself
				// continues.
				getLogger().log(Level.FINER,"Cannot set the CDI into the JMS message: ", e);
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	protected CallerDependencyInfo removeCDI(InvocationInfo info) {
		// Delegates to the inherited getCDI, so the result matches whatever that lookup returns
		// for this invocation.
		return getCDI(info);
	}


}
