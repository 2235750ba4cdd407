/*
 * Holds shared helpers for JMS receive handlers: conditional registration of a queue as a
 * dependency-mode endpoint, and creation of a router WSDL creator bound to a preprocessor context.
 */
package com.raldevik.nanoagent.jms.handlers;

import com.raldevik.nanoagent.configuration.OnOff;
import com.raldevik.nanoagent.configuration.impl.ManagedEndpoint;
import com.raldevik.nanoagent.discovery.DiscoveryHelper;
import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.nanoagent.messaging.configuration.Mode;
import com.raldevik.nanoagent.preprocessors.PreprocessorContext;
import com.raldevik.nanoagent.wsdl.RouterWsdlCreator;
import com.raldevik.nanoagent.wsdl.WsdlCreator;

public abstract class JmsBaseReceiveHandler extends JmsBaseInvocationHandler {

    protected static final String WSDL_CREATOR = "wsdlCreator";

    /**
     * Three conditions must all hold: the startup mode is not OFF, no endpoint exists yet for
     * queueUri, and outbound collection is on for receiverUri. Repeated calls for the same queue
     * therefore add it once.
     */
    protected void ensureDependencyModeConfig(AgentConfigurationBase config, String queueUri, String receiverUri) {
        if (config.getStartupMode() != Mode.OFF) {
            if (config.getManagedEndpoint(queueUri) == null && config.collectingOutboundFor(receiverUri)) {
                ManagedEndpoint queueEndpoint = new ManagedEndpoint();

                queueEndpoint.setLocation(queueUri);
                queueEndpoint.setDependencyMode(OnOff.ON);

                config.addManagedEndpoint(queueEndpoint);
            }
        }
    }

    /**
     * The creator is given the router name and URL, then initialised against the context through
     * DiscoveryHelper before it is returned.
     */
    protected WsdlCreator getWsdlCreator(PreprocessorContext pctx, String routerName, String routerUrl) {
        RouterWsdlCreator creator = new RouterWsdlCreator(routerName, routerUrl);
        DiscoveryHelper.initWsdlCreator(creator, pctx, false, null, null);
        return creator;
    }

}
