package com.raldevik.nanoagent.java.aspects;

import com.raldevik.container.ContainerNotReadyException;
import com.raldevik.nanoagent.discovery.DiscoveryHelper;
import com.raldevik.nanoagent.discovery.IDiscovery;
import com.raldevik.nanoagent.messaging.DetectionMode;
import com.raldevik.nanoagent.messaging.configuration.Flow;
import com.raldevik.nanoagent.messaging.core.LifecycleState;
import com.raldevik.nanoagent.messaging.core.MessageServiceBase;
import com.raldevik.nanoagent.messaging.core.MessageServiceFactory;
import com.raldevik.nanoagent.preprocessors.DiscoveryProcessing;
import com.raldevik.nanoagent.preprocessors.ExtendedPreprocessorContext;
import com.raldevik.nanoagent.preprocessors.IMessagePreprocessor;
import com.raldevik.nanoagent.preprocessors.PreprocessorContext;
import com.raldevik.nanoagent.utils.HostPort;
import com.raldevik.nanoagent.utils.ShutdownHook;
import com.raldevik.nanoagent.utils.Utils;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.nanoagent.ServiceGenre;
import com.raldevik.util.text.TextManager;
import com.raldevik.util.tracelogging.APLogManager;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * BaseDiscoveryLoggingAspect for sending discovery messages
 *
 */
public abstract class BaseDiscoveryLoggingAspect {

    /**
     * ~ Class local name
     */
    private static final String CLASS_LOCAL = JavaDiscoveryLoggingAspect.class.getName()
            .substring("com.raldevik.nanoagent.".length());

    /**
     * ~ Class fully qualified name
     */
    private static final String CLASS_NAME = "com.raldevik.nanoagent." + CLASS_LOCAL;

    /**
     * Issue in java command line as follows:<br/>
     *
     * <pre>
     *    java -Djava.util.logging.config.file=pathToLoggingPropertiesFile
     * </pre>
     */
    protected static final Logger logger = APLogManager.getLogger(CLASS_NAME);

    /**
     * Static text manager
     */
    protected static final TextManager errors = com.raldevik.nanoagent.Package.errors;

    /**
     * The location of the configuration file
     */
    protected static final String cfgFile = Utils.getNanoConfigLocation();

    /**
     * Epgenre
     */
    protected EndpointGenre epGenre;

    /**
     * Service Genre
     */
    protected ServiceGenre serviceGenre;

    /**
     * Reference to the Message Service instance.
     */
    protected MessageServiceBase service;

    /**
     * Creates the aspect and initializes the message service.
     *
     */
    protected BaseDiscoveryLoggingAspect(final EndpointGenre epGenre,
            final ServiceGenre serviceGenre) {
        this.epGenre = epGenre;
        this.serviceGenre = serviceGenre;

        // Runs after the genres are set, because the message service is looked up by epGenre.
        init();
    }

    /**
     * Test whether the service is inited.
     *
     * @return true if inited, otherwise false
     */
    private boolean isServiceInited() {
        // Discovery runs only in INITED state. Any other state is logged at FINEST and nothing is
        // sent.
        boolean inited = service.checkState(LifecycleState.INITED);

        if (!inited && logger.isLoggable(Level.FINEST)) {
            logger.log(Level.FINEST, errors.getTextStrict("invalidState",
                    new Object[] { service.getState(), LifecycleState.INITED }));
        }

        return inited;
    }

    /**
     * Initialize the Interface
     * ~
     */
    private void init() {
        try {
            if (logger.isLoggable(Level.FINEST)) {
                // no-op
            }

            MessageServiceFactory factory = MessageServiceFactory
		.getInstance();

            service = factory.getOrCreateMessageService(epGenre);

            // Only a service still in CREATED state is initialized and registered with the
            // shutdown hook. One already past that state is used as it is.
            if (service.getState() == LifecycleState.CREATED) {
                service.init();
                ShutdownHook.registerService(service);
            }
        } catch (Throwable e) {
            // Failures are logged and not rethrown, so constructing the aspect does not fail
            // because of the message service.
            logger.log(Level.WARNING, errors.getTextStrict("detail-error-message",
                    com.raldevik.util.Utils.getDetailedErrorMessage(e)));
            logger.log(Level.WARNING, errors.getTextStrict("stackTrace")
                    + com.raldevik.util.Utils.getErrorStackTrace(e));
        }
    }

    /**
     * Attempt to log discovery data
     */
    protected void doDiscovery(Class clazz) {
        if (service != null && isServiceInited()) {
            // if the service is in the off state then don't process messages

            if (service.isOff()) {
                // An off service drops discovery silently.
                return;
            }

            try {
                // Get the discovery object
                IDiscovery discovery = null;
                discovery = service.getAgentConfiguration().getDiscoveryObject();
                if (null == discovery) {
                    logger.log(Level.FINEST, errors.getTextStrict("no-discovery-setup"));
                    return;
                }

                // Check if management is requested
                boolean isManagementRequested = service.getAgentConfiguration()
                        .getManagementRequested();

                // Figure out Host:Port
                HostPort hp = null;
                try {
                    // The base address is unavailable while the container is not ready. This call
                    // is skipped, and a later call may succeed.
                    hp = Utils.getBaseAddress();
                } catch (ContainerNotReadyException e) {
                    logger.log(Level.FINE, errors.getTextStrict("container-not-ready",
                            new Object[] { epGenre.getShortGenreId(), clazz.getName()}), e);

                    return; // cannot do discovery here
                }

                // now that the required objects are created, let's create a
                // "preprocessor context" for the detected java server
                // endpoint.
                PreprocessorContext preprocessorContext = getDiscoveryPreprocessorContext(clazz, hp);

                // Preprocessor handling here
                List preprocessors = discovery.getPreprocessors();
                // Preprocessors run in list order. Those not supporting the genre are skipped, and
                // the first one returning false ends discovery without sending.
                for (Iterator iterator = preprocessors.iterator(); iterator
			.hasNext();) {
                    IMessagePreprocessor messagePreprocessor = (IMessagePreprocessor) iterator
			    .next();

                    // check if preprocessor supports this endpoint genre
                    if (!messagePreprocessor
			    .supports(preprocessorContext.getEpGenre())) {
                        continue;
                    }

                    // if the preprocessor failed (returned false), then
                    // stop processing of the message.
                    if (!messagePreprocessor.preprocess(preprocessorContext,
                            Flow.DISCOVERY)) {
                        return;
                    }
                }

                // The cast holds because getDiscoveryPreprocessorContext always builds an
                // ExtendedPreprocessorContext.
                ExtendedPreprocessorContext extendedPPCtx = (ExtendedPreprocessorContext) preprocessorContext;
                // handle IGNORE (with discovery rule checking in place) and SEND
                DiscoveryProcessing specialDiscoveryProcessing = extendedPPCtx
		    .getDiscoveryProcessing();

                boolean sendDiscovery = false;
                // The request path, service name and namespace are joined without separators. The
                // result is the key for the discovery rule check and for ap:wsdlKey.
                String epUrl = preprocessorContext.getRequestPath()
			+ preprocessorContext.getServiceName()
			+ preprocessorContext.getServiceNamespace();
                // IGNORE defers to the discovery rules and SEND always sends. Any other value,
                // including null, sends nothing.
                if (DiscoveryProcessing.IGNORE == specialDiscoveryProcessing) {
                    sendDiscovery = DiscoveryHelper.shouldSendDiscovery(epUrl, discovery);
                } else {
                    // otherwise send only when explicitly requested
                    sendDiscovery = (DiscoveryProcessing.SEND == specialDiscoveryProcessing);
                }

                if (sendDiscovery) {
                    // Get WSDL and other info
                    String wsdlText = extendedPPCtx.getWsdlText();
                    Map additionalProps = extendedPPCtx.getDiscoveryProperties();

                    boolean addSoapAction = Utils.shallAddSoapAction(epGenre,
				    service.getAgentConfiguration().getExtensionProps());
                    // A WSDL supplied by a preprocessor takes precedence. One is generated only
                    // when none was supplied.
                    wsdlText = (wsdlText != null) ? wsdlText : DiscoveryHelper.getWSDL(preprocessorContext, false, addSoapAction, null, null);

                    // add ap:wsdlKey
                    additionalProps.put("ap:wsdlKey", epUrl);
                    // Send discovery message
                    DiscoveryHelper.sendDiscoveryMsg(service, epGenre.getProbeType(),
				    serviceGenre, epGenre, wsdlText, null, true, isManagementRequested,
				    additionalProps);

                }
            } catch (Throwable e) {
                // Errors never reach the intercepted code; they are only logged.
                logger.log(Level.WARNING, errors.getTextStrict("discovery-message-error",
                        com.raldevik.util.Utils.getDetailedErrorMessage(e)));
                logger.log(Level.WARNING, errors.getTextStrict("stackTrace")
                        + com.raldevik.util.Utils.getErrorStackTrace(e));
            }
        }
    }

    /**
     * Provides the preprocessor context for the target class.
     *
     * @param targetClass
     *                the target class that contains the captured discovery
     *                records.
     * @param hp
     *                the HostPort object to use in building the endpoint URL.
     *
     * @return the preprocessor context for the target class.
     */
    private PreprocessorContext getDiscoveryPreprocessorContext(
            Class targetClass, HostPort hp)
    {
        if (null == targetClass) {
            throw new IllegalArgumentException(errors.getTextStrict(
					     "nullArgument", "targetClass"));
        }

        String targetClassName = targetClass.getName();
        // The operation is left empty because the context describes the class as a whole.
        String operation = "";
        // With genre id G and class a.b.Foo this is "G:a.b.Foo". It is passed twice to the
        // context.
        String operationNs = epGenre.getGenreId() + ":" + targetClassName;
        // The class name as returned by stripPackage, with "Service" appended.
        String serviceName = Utils.stripPackage(targetClass)
                + "Service";
        String requestPath = Utils.constructEpUrl(epGenre, hp, targetClassName);

        // request URI built from the endpoint genre and the class name
        String requestUri = Utils.constructRequestPath(epGenre, targetClassName);

        // The class is reported as a server-side endpoint.
        return new ExtendedPreprocessorContext(serviceName,
                operation, operationNs, operationNs, targetClass,
                serviceGenre, epGenre, DetectionMode.SERVER, requestUri, requestPath, hp, service
                .getAgentConfiguration());

    }
}
