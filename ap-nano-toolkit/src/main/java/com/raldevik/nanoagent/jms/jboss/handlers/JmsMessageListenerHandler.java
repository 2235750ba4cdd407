/*
 * Builds the request message for a JMS message-listener invocation and decides whether that
 * invocation should only be relayed. createRequestMessage derives the endpoint URL and request URI
 * from the service namespace and name, then stores both in the invocation info. For a message that
 * arrived over a remote connection, it first registers a managed endpoint for the sender by
 * copying the settings of the current listener's endpoint. The caller dependency info is read back
 * from a string property of the JMS message, which is the first invocation argument.
 */
package com.raldevik.nanoagent.jms.jboss.handlers;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.configuration.IManagedEndpoint;
import com.raldevik.nanoagent.configuration.impl.ManagedEndpoint;
import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;
import com.raldevik.nanoagent.jms.weblogic.bootstrap.JmsMessageListenerCommonInfo;
import com.raldevik.nanoagent.jms.weblogic.handlers.JmsBaseHandler;
import com.raldevik.nanoagent.jms.weblogic.messages.JmsRequestMessage;
import com.raldevik.nanoagent.messaging.DetectionMode;
import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.nanoagent.messaging.core.MessageServiceBase;
import com.raldevik.nanoagent.messaging.core.MessageServiceFactory;
import com.raldevik.nanoagent.messaging.messages.IRequestMessage;
import com.raldevik.nanoagent.preprocessors.PreprocessorContext;
import com.raldevik.nanoagent.utils.HostPort;
import com.raldevik.nanoagent.utils.Utils;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.nanoagent.ServiceGenre;

import java.util.logging.Level;

import javax.jms.JMSException;
import javax.jms.Message;

public class JmsMessageListenerHandler extends JmsBaseHandler implements
		JmsMessageListenerCommonInfo {

	public JmsMessageListenerHandler() {
		init(EndpointGenre.JMS, ServiceGenre.MESSAGE_LISTENER);
	}

	@Override
	protected IRequestMessage createRequestMessage(InvocationInfo info,
			PreprocessorContext requestPContext) throws Throwable {

		DetectionMode invocationDetectionMode = getDetectionMode(info);

		MessageServiceBase service = (MessageServiceBase) info.getService();
		AgentConfigurationBase agentConfig = service.getAgentConfiguration();
		// Namespace and name are joined with a dot, so namespace "orders" and name "Inbound" give
		// "orders.Inbound" as the endpoint part of both the URL and the URI.
		String epURI = info.serviceNamespace + "." + info.serviceName;

		String requestPath = Utils.constructEpUrl(epGenre, getHostPort(info),
				epURI);
		String requestUri = Utils.constructRequestPath(epGenre, epURI);

		// modifyConfiguration reads REQUEST_PATH back from the info, so these puts must come
		// before it runs.
		info.put("REQUEST_PATH", requestPath);
		info.put("REQUEST_URI", requestUri);

		// The default of false means an invocation with no locality flag is treated as remote.
		if (!info.get("JMS_CONNECTION_ISLOCAL", false)) { // message came over a
															// remote connection
			modifyConfiguration(info, getCDI(info));
		}
		// getCDI is called again here, so the message property is parsed a second time rather than
		// reusing the earlier result.
		JmsRequestMessage reqMessage = new JmsRequestMessage(info, epGenre,
				agentConfig, getCDI(info), HostPort.getLocalIPAddress(),
				info.interactionId, info.clientInteractionId,
				invocationDetectionMode, requestPath, requestUri);

		return reqMessage;
	}

	@Override
	protected boolean relayOnly(InvocationInfo info,
			AgentConfigurationBase config, CallerDependencyInfo fromCDI) {
		boolean isWavetopOn = relayConfigContains("JMS-FIRST", config);
		boolean isQueueListener = info.get("IS_QUEUE", true);
		boolean isLocal = info.get("JMS_CONNECTION_ISLOCAL", false);

		// Relay only when JMS-FIRST relay is configured, the listener is on a queue and the
		// connection is local. A missing IS_QUEUE flag counts as a queue, and a missing locality
		// flag counts as remote.
		return isWavetopOn && isQueueListener && isLocal;
	}

	@Override
	protected CallerDependencyInfo getCDI(InvocationInfo info) {
		// The first argument is cast to javax.jms.Message, so an argument of any other type throws
		// ClassCastException here.
		Message jmsMsg = (Message) info.getArguments()[0];
		CallerDependencyInfo cdi = null;

		// get the serialized CDI from the JMS message
		try {
			String cdiString = jmsMsg.getStringProperty("APJMS_FROM_CDI_STRING");
			AgentConfigurationBase config = ((MessageServiceBase) info
					.getService()).getAgentConfiguration();
			// An absent or empty property yields null. A JMSException while reading is logged at
			// WARNING and also yields null.
			if (cdiString != null && cdiString.length() >= 1) {
				cdi = CallerDependencyInfo.rehydrate(cdiString, config);
				// The configuration restored with the CDI is replaced by the agent configuration
				// of the message service for the CDI's own genre id.
				cdi.setConfig(MessageServiceFactory.getService(
						EndpointGenre.getInstance(cdi.getGenreId()))
						.getAgentConfiguration());
			} else {
				cdi = null;
			}
		} catch (JMSException e) {
			getLogger().log(Level.WARNING,"Cannot get the from CDI from the JMS message: ", e);
			cdi = null;
		}
		return cdi;
	}

	private void modifyConfiguration(InvocationInfo info, CallerDependencyInfo cdi) {
		if (cdi != null) {
			MessageServiceBase service = (MessageServiceBase) info.getService();
			AgentConfigurationBase jmsConfig = service.getAgentConfiguration();
			IManagedEndpoint mep = jmsConfig.getManagedEndpoint(cdi
					.getEndpointLocation());
			// A new endpoint is added only when the sender's location is not yet managed and the
			// listener's own endpoint at REQUEST_PATH is managed. Otherwise the configuration is
			// left unchanged.
			if (mep == null) {
				// we want to copy the configuration of the current jms listener
				// to the listener on the fromCDI endpoint
				IManagedEndpoint currentMEP = jmsConfig
						.getManagedEndpoint((String) info.get("REQUEST_PATH"));
				if (currentMEP != null) {
					ManagedEndpoint fromEP = new ManagedEndpoint();
					fromEP.setLocation(cdi.getEndpointLocation());
					fromEP.setDependencyMode(currentMEP.getDependencyMode());
					fromEP.setMeasurementMode(currentMEP.getMeasurementMode());
					fromEP.setMessageMode(currentMEP.getMessageMode());
					jmsConfig.addManagedEndpoint(fromEP);
				}
			}

		}else{
			getLogger().log(Level.FINEST, "From CDI is null. do not need to change the configuration instance");
		}
	}
}
