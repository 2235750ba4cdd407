/*
 * Builds discovery and error messages for a service endpoint and hands them to the IDiscovery
 * object in the agent configuration. It also configures a WsdlCreator and renders its WSDL as a
 * pretty-printed string. The send methods return early when no discovery object is configured.
 * Otherwise they build a DataHolder through DiscoveryUtils and pass it to sendMessage, which logs
 * any failure and never rethrows. getWSDLCreator picks a creator by endpoint genre and fills it
 * through initWsdlCreator, and getWSDL emits that creator's document. shouldSendDiscovery and
 * alreadyDiscovered use the shared per-URL DiscoveryHolder registry to limit how often a WSDL is
 * rediscovered.
 */
package com.raldevik.nanoagent.discovery;

import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.messaging.core.DataHolder;
import com.raldevik.nanoagent.messaging.core.MessageServiceBase;
import com.raldevik.nanoagent.messaging.messages.IRequestMessage;
import com.raldevik.nanoagent.preprocessors.PreprocessorContext;
import com.raldevik.nanoagent.wsdl.Mode;
import com.raldevik.nanoagent.wsdl.WsdlCreator;
import com.raldevik.nanoagent.wsdl.WsdlCreatorFactory;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.nanoagent.ProbeType;
import com.raldevik.util.nanoagent.ServiceGenre;
import com.raldevik.util.xml.DocumentPrettyPrinter;

import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;

/**
 * Control class to handle discovery processing
 */
public final class DiscoveryHelper
{
    /**
     * Shared by every static method here; the FINE checks around it keep message strings from
     * being built when that level is off.
     */
    protected static final Logger logger = Trace.getLogger(Trace.FunctionalArea.DISCOVERY);

    /**
     * Private so the class is used only through its static methods.
     */
    private DiscoveryHelper() {
    }

    /**
     * Given all the information about a service endpoint build a discovery message and send it to discovery
     * @param probeType Probe type
     * @param svcGenre Service Genre
     * @param epGenre Endpoint Genre
     * @param wsdlString WSDL that was sent to discovery
     * @param wsdlLocation WSDL location
     * @param wsdlContained whether the WSDL was sent or not
     */
    public static void sendDiscoveryMsg(
            final MessageServiceBase service,
            final ProbeType probeType,
            final ServiceGenre svcGenre,
            final EndpointGenre epGenre,
            final String wsdlString,
            final String wsdlLocation,
            final boolean wsdlContained,
            final boolean isMgmtRequested,
            final Map discoveryProps)
    {
		// A missing discovery object is an expected configuration, so the method returns without
		// counting a failure; sendErrorMsg, by contrast, counts its failure before this same
		// check.
		IDiscovery discovery = service.getAgentConfiguration().getDiscoveryObject();
		if (null == discovery)
		{
			if (logger.isLoggable(Level.FINE))
			{
				logger.log(Level.FINE, "No Discovery setup found in the configuration file");
			}

			return;
		}
		
		// Logs the WSDL location and flags but not wsdlString itself, which can be a whole WSDL
		// document.
		if (logger.isLoggable(Level.FINE))
		{
			logger.log(Level.FINE, "Sending discovery message. " +
            		"probeType: " + probeType +
            		" ,serviceGenre: " + svcGenre +
               		" ,endpointGenre: " + epGenre + 
                    " ,wsdlLocation: " + wsdlLocation +
                    " ,wsdlContained: " + wsdlContained +
                    " ,isMgmtRequested: " + isMgmtRequested
			);

		}
		
		// Catches Throwable so a failure while updating content or building the message never
		// reaches the caller; such failures are counted on DiscoveryController. A failure inside
		// discover is not counted here, because sendMessage catches and logs it itself.
		try
		{
			// Update the discovery content with the WSDL before sending
			DiscoveryController.getInstance().updateDiscoveryContent(wsdlString);

			// Runs after updateDiscoveryContent, so the content is already updated even if message
			// creation then throws.
			final DataHolder discoveryMesg = DiscoveryUtils.createDiscoveryMessage(probeType, svcGenre, epGenre, wsdlString,  wsdlLocation, wsdlContained, isMgmtRequested, discoveryProps);

			sendMessage(discovery, discoveryMesg);
		}
		catch(Throwable e)
		{
            DiscoveryController.getInstance().updateDiscoveryFailure();
			logger.warning(
			        "Error sending observer discovery message - " +
                    e.getLocalizedMessage()
			);

			if (logger.isLoggable(Level.FINE))
			{
				logger.log(Level.FINE, "Error sending observer discovery message - " + e.getLocalizedMessage(), e);
			}
		}
    }

    /**
     * Build an error message and send it to discovery
     * @param probeType  Probe type
     */
    public static void sendErrorMsg(
            final MessageServiceBase service,
            final ProbeType probeType,
            final ServiceGenre svcGenre,
            final EndpointGenre epGenre,
            final String errorString,
            final IRequestMessage request,
            final Level level
    )
    {
        // Counted first, so every call records a failure, including calls that return early below
        // because no discovery is configured.
        DiscoveryController.getInstance().updateDiscoveryFailure();

        IDiscovery discovery = service.getAgentConfiguration().getDiscoveryObject();
		if (null == discovery)
        {
            if (logger.isLoggable(Level.FINE))
            {
                logger.log(Level.FINE, com.raldevik.nanoagent.Package.errors.getTextStrict("no-discovery-setup"));
            }

            return;
        }
        try
        {
            // The level given by the caller is passed into the error message; if building or
            // sending fails, only a log entry results, since the failure was already counted
            // above.
            DataHolder discoveryMesg = DiscoveryUtils.createErrorMessage(probeType, svcGenre, epGenre, request, errorString, level);

            sendMessage(discovery, discoveryMesg);
        }
        catch(Throwable e)
        {
            logger.warning(
                    "Error sending observer discovery message - " +
                    e.getLocalizedMessage()
            );

            if (logger.isLoggable(Level.FINE))
            {
                logger.log(Level.FINE, "Error sending observer discovery message - " + e.getLocalizedMessage(), e);
            }
        }
    }

    /**
     * Send the message to discovery
     */
    public static void sendMessage(final IDiscovery discoverySvc, final DataHolder discoveryMsg)
	{
		try
		{
			// discover can throw DiscoveryException, for example when DiscoveryImpl rejects a
			// message or a write fails. That case is logged at INFO with the localized error text;
			// any other Throwable is logged with a plain message. Nothing is rethrown, so callers
			// cannot tell whether delivery succeeded.
			discoverySvc.discover(discoveryMsg);
		}
        catch(DiscoveryException e)
        {
            logger.info(com.raldevik.nanoagent.Package.errors.getTextStrict("discovery-message-error", e.getLocalizedMessage()));

            if (logger.isLoggable(Level.FINE))
            {
                logger.log(
                        Level.FINE,
                        com.raldevik.nanoagent.Package.errors.getTextStrict("discovery-message-error", e.getLocalizedMessage()),
                        e
                );
            }
        }
		catch(Throwable e)
		{
			logger.info(
			        "Error sending observer discovery message - " +
                    e.getLocalizedMessage()
			);

			if (logger.isLoggable(Level.FINE))
			{
				logger.log(Level.FINE, "Error sending observer discovery message - " + e.getLocalizedMessage(), e);
			}
		}
	}

    /**
     * Create a WsdlCreator object
     * @return wsdlCreator
     */
    public static WsdlCreator getWSDLCreator(PreprocessorContext preprocessorContext, boolean addSoapAction, Properties serviceUDAs, Properties endpointUDAs)
    {
        // The factory picks a creator for the context's endpoint genre, and initWsdlCreator then
        // fills it from the same context.
        EndpointGenre epGenre = preprocessorContext.getEpGenre();
        WsdlCreatorFactory factory = WsdlCreatorFactory.getInstance();
        WsdlCreator creator = factory.getWsdlCreator(epGenre);
        initWsdlCreator(creator, preprocessorContext, addSoapAction, serviceUDAs, endpointUDAs);
        return creator;
    }

    /**
     * Create a WsdlCreator object
     * @return wsdlCreator
     */

    public static WsdlCreator getWSDLCreator(final EndpointGenre epGenre,
        final String serviceNamespace,
        final String serviceName,
        final String requestPath,
        final String portTypeName,
        final String bindingName,
        final String portName,
        final boolean addSoapAction,
        final Properties serviceUDAs,
        final Properties endpointUDAs)
    {
        // Same as the context variant, but with each WSDL name supplied directly.
        WsdlCreatorFactory factory = WsdlCreatorFactory.getInstance();
        WsdlCreator creator = factory.getWsdlCreator(epGenre);
        initWsdlCreator(creator, serviceNamespace,
            serviceName,
            requestPath,
            portTypeName,
            bindingName,
            portName,
            addSoapAction,
            serviceUDAs,
            endpointUDAs);

        return creator;
    }
    /**
     * Calls all nine setters on every call, so a reused creator keeps none of its earlier values
     * for these settings. serviceName becomes the service element name and requestPath becomes the
     * location URL.
     */
    public static void initWsdlCreator(WsdlCreator creator, final String serviceNamespace,
        final String serviceName,
        final String requestPath,
        final String portTypeName,
        final String bindingName,
        final String portName,
        final boolean addSoapAction,
        final Properties serviceUDAs,
        final Properties endpointUDAs)
    {
        creator.setTargetNamespace(serviceNamespace);
        creator.setPortTypeName(portTypeName);
        creator.setBindingName(bindingName);
        creator.setServiceElementName(serviceName);
        creator.setServicePortName(portName);
        creator.setLocationUrl(requestPath);
        creator.setAddSoapAction(addSoapAction);
        creator.setServiceUDAs(serviceUDAs);
        creator.setEndpointUDAs(endpointUDAs);
    }

    /**
     * Uses the same mapping as the overload above, reading each name and the request path from the
     * preprocessor context.
     */
    public static void initWsdlCreator(WsdlCreator creator, PreprocessorContext preprocessorContext, boolean addSoapAction, Properties serviceUDAs, Properties endpointUDAs) {
        creator.setTargetNamespace(preprocessorContext.getServiceNamespace());
        creator.setPortTypeName(preprocessorContext.getPortTypeName());
        creator.setBindingName(preprocessorContext.getBindingName());
        creator.setServiceElementName(preprocessorContext.getServiceName());
        creator.setServicePortName(preprocessorContext.getPortName());
        creator.setLocationUrl(preprocessorContext.getRequestPath());
        creator.setAddSoapAction(addSoapAction);
        creator.setServiceUDAs(serviceUDAs);
        creator.setEndpointUDAs(endpointUDAs);
    }

    /**
     * Mode.ALL asks for both the service and the endpoint parts. The pretty printer renders the
     * root element of the emitted document, and the full text is then logged at FINEST.
     */
    public static String getWSDL(Class clazz, final ServiceGenre serviceGenre, final EndpointGenre epGenre, final WsdlCreator creator, final boolean convertVoidToOneway)
    {
        Document document = creator.emitWsdl(
                // interface we are going to emit the WSDL for
                clazz,
                // service genre resource, destination or service
                serviceGenre,
                // endpoint genre SOAP/REST/PLAIN
                epGenre,
                // we want WSDL for both service and endpoint
                Mode.ALL,
                // convertVoidToOneway
                convertVoidToOneway);
        String wsdl = new DocumentPrettyPrinter(document.getDocumentElement()).toString();
        logger.log(Level.FINEST, wsdl);
        return wsdl;
    }

    /**
     * Takes the interface class and the service genre from the context; unlike the other variants,
     * it does not log the result at FINEST.
     */
    public static String getWSDL(final PreprocessorContext preprocessorContext, final WsdlCreator creator, final boolean convertVoidToOneway)
    {
        EndpointGenre epGenre = preprocessorContext.getEpGenre();
        Document document = creator.emitWsdl(
        // interface we are going to emit the WSDL for
            preprocessorContext.getClazz(),
            // service genre resource, destination or service
            preprocessorContext.getServiceGenre(),
            // endpoint genre SOAP/REST/PLAIN
            epGenre,
            // we want WSDL for both service and endpoint
            Mode.ALL,
            // convertVoidToOneway
            convertVoidToOneway);
        String wsdl = new DocumentPrettyPrinter(document.getDocumentElement()).toString();

        return wsdl;
    }

    /**
     * Behaves the same as the first getWSDL, with the arguments in a different order.
     */
    public static String getWSDL(final EndpointGenre epGenre, ServiceGenre serviceGenre, final WsdlCreator creator, final Class clazz, final boolean convertVoidToOneway)
    {
        Document document = creator.emitWsdl(
           clazz,
            // service genre resource, destination or service
           serviceGenre,
           // endpoint genre SOAP/REST/PLAIN
            epGenre,
            // we want WSDL for both service and endpoint
            Mode.ALL,
            // convertVoidToOneway
            convertVoidToOneway);
        String wsdl = new DocumentPrettyPrinter(document.getDocumentElement()).toString();
        logger.log(Level.FINEST, wsdl);
        return wsdl;
    }

  /**
   * Builds a fresh, fully initialized creator on each call, so no creator state carries over
   * between calls.
   */
  public static String getWSDL(final PreprocessorContext preprocessorContext, final boolean convertVoidToOneway, boolean addSoapAction, Properties serviceUDAs, Properties endpointUDAs)
    {
        WsdlCreator creator = getWSDLCreator(preprocessorContext, addSoapAction, serviceUDAs, endpointUDAs);

        return getWSDL(preprocessorContext, creator, convertVoidToOneway);
    }
    /**
     * Generate WSDL and create WSDL contents.
     * @return WSDL content string.
     */
   public static String getWSDL(final EndpointGenre epGenre,
       final ServiceGenre serviceGenre,
       final String serviceNamespace,
       final String serviceName,
       final String requestPath,
       final String portTypeName,
       final String bindingName,
       final String portName,
       final Class clazz,
       final boolean convertVoidToOneway,
       final boolean addSoapAction,
       final Properties serviceUDAs,
       final Properties endpointUDAs)
    {
        // Explicit-values counterpart of the context variant above: it builds the creator from the
        // given names and then renders the WSDL.
        WsdlCreator creator = getWSDLCreator(epGenre, serviceNamespace, serviceName, requestPath, portTypeName, bindingName, portName, addSoapAction, serviceUDAs, endpointUDAs);

        return getWSDL(epGenre, serviceGenre, creator, clazz, convertVoidToOneway);
    }

     /**
      * Returns true on the first sighting of a URL, which also registers a holder for it. Returns
      * true again once that holder is stale, and false otherwise. Example with min 180000,
      * increment 60000 and max 300000: the first call returns true. A call more than 180000 ms
      * later is stale, so it returns true and the ttl grows to 240000, then later to 300000, where
      * it stays.
      */
     public static boolean shouldSendDiscovery(final String wsdlURL, final IDiscovery discoveryCfg)
    {
        DiscoveryHolder dh = DiscoveryHolder.getHolder(wsdlURL);
        // if it's first time we simply add to the list and return true
        if (dh == null)
        {
            DiscoveryHolder.addHolder(wsdlURL, discoveryCfg);
            return true;
        }

        if (dh.isHolderStale(discoveryCfg))
        {
            // Moves the timestamp to now and grows the ttl toward the max, so the next discovery
            // of this URL waits longer.
            dh.resetHolder();
            return true;
        }

        return false;
    }

    /**
     * True as soon as a holder exists for the URL, whether or not that holder is stale.
     */
    public static boolean alreadyDiscovered(final String wsdlURL)
    {
        return DiscoveryHolder.getHolder(wsdlURL) != null;
    }
}
