/*
 * Rewrites each intercepted call so that all endpoints of one application and genre appear as a
 * single aggregated service, and on discovery flows decides whether a generated WSDL is sent.
 * preprocess renames the service, namespaces and operation and replaces the request path with an
 * endpoint URL. It then checks a static per-URL cache of last send time and TTL under
 * discoveryLock. When the TTL has lapsed it builds the WSDL through createWSDL and marks the
 * context to send. getOperationMapper is used in both steps, so the WSDL operations match the
 * renamed calls.
 */
package com.raldevik.nanoagent.preprocessors;

import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.discovery.IDiscovery;
import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.nanoagent.messaging.configuration.Flow;
import com.raldevik.nanoagent.utils.HostPort;
import com.raldevik.nanoagent.utils.Utils;
import com.raldevik.nanoagent.wsdl.Mode;
import com.raldevik.nanoagent.wsdl.OperationMapper;
import com.raldevik.nanoagent.wsdl.OperationMapperFactory;
import com.raldevik.nanoagent.wsdl.WsdlCreator;
import com.raldevik.nanoagent.wsdl.WsdlCreatorFactory;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.text.TextManager;
import com.raldevik.util.xml.DocumentPrettyPrinter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ServiceAggregationPreprocessor implements IMessagePreprocessor {
	private static final String DEFAULT_NAME_SEPARATOR = "-"; 
	
	protected String algorithm;
	protected String appName;
	protected String methodQualifierString;
	protected String mqseparatorString; // separator used by the operation mapper
	protected boolean convertVoidToOneway;

	protected static Logger log = 
		Trace.getLogger(Trace.FunctionalArea.PROCESSING);
	protected static final TextManager errors =
		com.raldevik.nanoagent.Package.errors;         
	
	private static final Object discoveryLock = new Object();
	/**
	 * Shared by every instance and keyed by the request path as it arrived; this class only adds
	 * or replaces entries.
	 */
	private static final Map discoveryCache = new HashMap();
	
	/**
	 * The constructor fills it with JAVA, JDBC, RMI and EJB; subclasses can change it through
	 * addSupportedGenres and clearSupportedGenres.
	 */
	private final List SUPPORTED_GENRES = new ArrayList();
	
	public ServiceAggregationPreprocessor(String algorithm, String appName, String methodQualifierString, String separatorString) {
		addSupportedGenres(EndpointGenre.JAVA);
		addSupportedGenres(EndpointGenre.JDBC);
		addSupportedGenres(EndpointGenre.RMI);
		addSupportedGenres(EndpointGenre.EJB);
		
		this.algorithm = algorithm;
		this.appName = appName;
		this.methodQualifierString = methodQualifierString;
		this.mqseparatorString = (separatorString == null) 
			? DEFAULT_NAME_SEPARATOR
			: separatorString;
		
		// Passed unchanged to emitWsdl; a subclass can set it before discovery runs.
		this.convertVoidToOneway = false;
	}
	
	public boolean supports(EndpointGenre endpointGenre) {
		return SUPPORTED_GENRES.contains(endpointGenre);
	}
	
	public boolean preprocess(PreprocessorContext context, Flow flow) {
		EndpointGenre epGenre = context.getEpGenre();
		String namespace = epGenre.getGenreId() + ":" + appName;
		// The fragment name and the original request path must be read here, before the context is
		// rewritten below; afterwards both would hold the aggregated values.
		String serviceFragmentName = getServiceFragmentName(context);
		String serviceFragmentEPUrl = context.getRequestPath();
		// For appName "shop" this is "shop-" plus the genre's short id. Appending "Service" makes
		// the context derive the same port, port type and binding names that createWSDL emits.
		String coalescedServiceName = appName + "-" + epGenre.getShortGenreId();
		context.setServiceName(coalescedServiceName + "Service");
		context.setServiceNamespace(namespace);
		context.setOperationNamespace(namespace);
		
		OperationMapper operMapper = getOperationMapper(serviceFragmentName);
		// Maps the original operation name using the fragment name captured above.
		context.setOperationName(operMapper.mapOperation(context.getOperationName()));
		
		setRequestPath(epGenre, context);
		
		// Construct an URI corresponding to the service.
		context.setRequestUri(Utils.constructRequestPath(epGenre, appName));

		if ((flow == Flow.DISCOVERY) && (context instanceof ExtendedPreprocessorContext)) {
			ExtendedPreprocessorContext extendedContext = 
				(ExtendedPreprocessorContext)context;
			
			boolean discoveryExpired = false;
			// Lookup and replacement of the cache entry happen under one lock, so two concurrent
			// calls cannot both act on the same lapsed entry. WSDL generation runs after the lock
			// is released.
			synchronized (discoveryLock) {
				
				AgentConfigurationBase agentConfig  = extendedContext.getAgentConfiguration();
				EndpointUrlMetadata urlMetadata = (EndpointUrlMetadata)discoveryCache.get(serviceFragmentEPUrl);
				if (urlMetadata == null) {
					// -1 stands for an unknown TTL when no configuration or discovery object
					// exists; the first call for a URL always sends.
					long minTtl = -1L;
					
					if (agentConfig != null) {
						IDiscovery discovery = agentConfig.getDiscoveryObject();
						
						if (discovery != null)
							minTtl = discovery.getMinTtl();
					}
					long now = System.currentTimeMillis();
					urlMetadata = new EndpointUrlMetadata(now, minTtl);
					discoveryCache.put(serviceFragmentEPUrl, urlMetadata);
					discoveryExpired = true;
				}
				else {
					long lastDiscoveryTime = urlMetadata.getTimestamp();
					long ttl = urlMetadata.getTtl();
					long now = System.currentTimeMillis();
					// Without a configuration, a cached URL is never resent. With a TTL of -1,
					// timestamp minus one is below now on every later call, so the entry lapses
					// each time and its TTL stays -1.
					if (((lastDiscoveryTime + ttl) < now) && (agentConfig != null)) {
						
						// Discovery needs to be re-sent again. Update the metadata in the cache.
						
						// Update TTL in the metadata
						IDiscovery discovery = agentConfig.getDiscoveryObject();
						
						if (discovery != null) {
							long maxTtl = discovery.getMaxTtl();
							long ttlIncrement = discovery.getTtlIncrement();
						
							// Each lapse grows the TTL by the increment, capped at maxTtl.
							// Example: ttl 60000, increment 30000 and max 100000 give 90000. The
							// next lapse gives 100000 because only 10000 remained, and the TTL
							// stays there.
							if ((ttl != -1L) && (ttl < maxTtl)) {
							
								if ((maxTtl - ttl) >= ttlIncrement)
									ttl += ttlIncrement;
								else
									ttl = maxTtl;
							}
						}
						
						// Entries are replaced rather than mutated, and the timestamp restarts at
						// now.
						urlMetadata = new EndpointUrlMetadata(now, ttl);
						discoveryCache.put(serviceFragmentEPUrl, urlMetadata);
						discoveryExpired = true;
					}
				}
			}
			
			if (discoveryExpired) {
				String wsdlText = createWSDL(
									epGenre, 
									coalescedServiceName, 
									context, 
									serviceFragmentName,
									namespace,
									extendedContext.getAgentConfiguration());

				extendedContext.setWsdlText(wsdlText);
				extendedContext.setDiscoveryProcessing(DiscoveryProcessing.SEND);
			}
			else
				extendedContext.setDiscoveryProcessing(DiscoveryProcessing.NOT_SEND);
			
			// The fragment flag is added on every discovery flow, whether or not a WSDL is sent.
			Map props = new HashMap(1);
			props.put("ap:wsdlFragment", Boolean.TRUE.toString());
			extendedContext.addDiscoveryProperties(props);
		}
		return true;
	}

	/**
	 * With no host known, the URL is built from the local IP address, port -1 and "http".
	 */
	protected void setRequestPath(EndpointGenre epGenre, PreprocessorContext context) {
		HostPort hostPort = context.getHostPort();
		if (hostPort == null) {
			context.setRequestPath(Utils.constructEpUrl(epGenre, new HostPort(HostPort.getLocalIPAddress(), -1, "http"), appName));
		} else {
			context.setRequestPath(Utils.constructEpUrl(epGenre, hostPort, appName));
		}
	}

	protected String getServiceFragmentName(PreprocessorContext context) {
		return context.getServiceName();
	}
	
	/**
	 * Builds a new mapper on each call, and methodQualifierString must be non-null.
	 * "suffix-servicefragmentname" and "prefix-servicefragmentname" pass the fragment name and
	 * separator to the addSuffix or addPrefix algorithm. Any other value selects "asSent".
	 */
	protected OperationMapper getOperationMapper(String serviceFragmentName) {
		HashMap operationMapperProps = new HashMap();
		operationMapperProps.put("separator", mqseparatorString);
		String alg = "asSent";
		if (methodQualifierString.equals("suffix-servicefragmentname")) {
			operationMapperProps.put("suffix", serviceFragmentName);
			alg = "addSuffix";
		} else if (methodQualifierString.equals("prefix-servicefragmentname")) {
			operationMapperProps.put("prefix", serviceFragmentName);
			alg = "addPrefix";
		}
			
		return OperationMapperFactory.newOperationMapper(alg, operationMapperProps);
	}

	protected String createWSDL(
						EndpointGenre epGenre, 
						String coalescedServiceName, 
						PreprocessorContext context, 
						String serviceFragmentName,
						String namespace,
						AgentConfigurationBase agentConfiguration) {
		WsdlCreatorFactory wsdlCreatorFactory = WsdlCreatorFactory.getInstance();
		WsdlCreator wsdlCreator = wsdlCreatorFactory.getWsdlCreator(epGenre);
		// These names equal what PreprocessorContext derives after preprocess, since stripping
		// "Service" from the coalesced name plus "Service" returns the coalesced name.
		wsdlCreator.setBindingName(coalescedServiceName + "Binding");
		wsdlCreator.setLocationUrl(context.getRequestPath());
		OperationMapper operMapper = getOperationMapper(serviceFragmentName);
		wsdlCreator.setOperationMapper(operMapper);
		wsdlCreator.setPortTypeName(coalescedServiceName + "PortType");
		wsdlCreator.setServiceElementName(coalescedServiceName + "Service");
		wsdlCreator.setServicePortName(coalescedServiceName + "Port");
		wsdlCreator.setTargetNamespace(namespace);
		
		// Without a configuration, the creator's SOAP action setting is left as it was.
		if (agentConfiguration != null) {
			boolean addSoapAction = Utils.shallAddSoapAction(epGenre, agentConfiguration.getExtensionProps());
			
			wsdlCreator.setAddSoapAction(addSoapAction);
		}
		
		Document wsdlDoc = wsdlCreator.emitWsdl(
								context.getClazz(), 
								context.getServiceGenre(), 
								epGenre, 
								Mode.ALL,
								convertVoidToOneway);

		Element root = wsdlDoc.getDocumentElement();
		
		// Append the fragment list extension carrying the fragment name and fingerprint.
		String fingerprint = Utils.getFP(wsdlDoc);
		Element extnListNode = wsdlDoc.createElement("apWsdlExt:fragmentList");
		extnListNode.setAttribute("xmlns:apWsdlExt", "http://namespace.raldevik.com/wsdlExtensions");
		Element extnNode = wsdlDoc.createElement("apWsdlExt:fragment");
		extnNode.setAttribute("name", serviceFragmentName);
		extnNode.setAttribute("fingerprint", fingerprint);
		extnListNode.appendChild(extnNode);
		root.appendChild(extnListNode);
		
		String wsdl = new DocumentPrettyPrinter(wsdlDoc.getDocumentElement()).toString();

		log.log(Level.FINEST, wsdl);

		return wsdl;
	}

	/**
	 * Tells the chain that no preprocessor should run after this one.
	 */
	public boolean shouldBeLastInChain() {
		return true;
	}

	protected void addSupportedGenres(EndpointGenre genre) {
		SUPPORTED_GENRES.add(genre);
	}
	
	protected void clearSupportedGenres() {
		SUPPORTED_GENRES.clear();
	}
	
	/**
	 * Immutable record of when a URL's WSDL was last sent and how long, in milliseconds, that send
	 * stays current.
	 */
	private class EndpointUrlMetadata {
		private long timestamp;
		private long ttl;
		
		EndpointUrlMetadata(long ts, long ttl) {
			timestamp = ts;
			this.ttl = ttl;
		}
		
		long getTimestamp() {
			return timestamp;
		}
		
		long getTtl() {
			return ttl;
		}
	}
}
