package com.raldevik.nanoagent.utils;

import com.raldevik.container.ContainerNotReadyException;
import com.raldevik.nanoagent.container.ContainerInformationFactory;
import com.raldevik.nanoagent.container.NanoContainerInformation;
import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.nanoagent.messaging.configuration.XmlAgentConfigurator;
import com.raldevik.nanoagent.messaging.core.MessageServiceBase;
import com.raldevik.util.ObjectUtil;
import com.raldevik.util.PlatformObjectUtil;
import com.raldevik.util.StackTrace;
import com.raldevik.util.StringUtil;
import com.raldevik.util.ThrowableWithCause;
import com.raldevik.util.URLUtilities;
import com.raldevik.util.UriCanonicalizer;
import com.raldevik.util.UriUtil;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.soap.SOAPCreator;
import com.raldevik.util.text.TextManager;
import com.raldevik.util.tracelogging.APLogManager;
import com.raldevik.util.xml.Namespace;
import com.raldevik.util.xml.QName;
import com.raldevik.util.xml.XMLCreator;
import com.raldevik.util.xmlaccess.DocumentInstance;
import com.raldevik.util.xmlaccess.DocumentInstanceFactory;
import com.raldevik.util.xmlaccess.ParserFeatures;
import com.raldevik.util.xmlaccess.XPathExpression;
import com.raldevik.util.xmlaccess.XPathExpressionFactory;
import com.raldevik.util.xmlaccess.XSLTFactory;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;

/**
 * A set of utility methods used by the com.raldevik.nanoagent.* classes.
 */
public final class Utils {

	private static final String dumpStackFor = System.getProperty("ap.nano.dumpStack");
	private static final boolean shallDumpStack = System.getProperty("ap.nano.dumpStack") != null;

	private static final String CLASS_NAME = "com.raldevik.nanoagent.Utils";

	private static Logger logger = APLogManager.getLogger(CLASS_NAME);

	private static TextManager errors = 
		com.raldevik.nanoagent.Package.errors;

	public static boolean configLocationSet = false;

	private static String configLocation = null;
    
    private static String configCacheLocation = null;
    
  /**
   * This is a utility class, there should be no public constructor so
   * that it cannot be instantiated.
   */
  private Utils() { }


	
  /**
   * Accept a class, return the stripPackage(className) name.
   * @param clazz The java class to obtain the stripped name from.
   * @return The stripPackage(className) name string.
   */
  public static String stripPackage(Class clazz) {
    return stripPackage(clazz.getName());
  }

  /**
   * Strip the package name from the provided class name.
   *
   * @param className The class name with package included.
   * @return The unqualified class name.
   */
  public static String stripPackage(String className) {
	// A name with no dot is returned whole. "a.b.C" gives "C", and "a.B$C" gives "B$C".
	return className.substring(className.lastIndexOf(".") + 1);
  }

  public static String constructRequestPath(EndpointGenre genre, String serviceName) {
    if (null == genre)
	  throw new IllegalArgumentException(
            com.raldevik.nanoagent.Package.errors.getTextStrict("nullArgument", "genre"));

	// serviceName is not checked, so a null value appears as the text "null".
	return genre.getShortGenreId() + "/" + serviceName;
  }

	/**
	 * Construct the endpoint address for the given genre, host/port and service.
	 *
	 * @param genre    The genre to use in the address string.
	 * @param hostPort The host and port to use in the address string
	 * @param serviceName The name of the service to observe.
	 * @return The string formed by using these values.
	 */
	public static String constructEpUrl(EndpointGenre genre, 
										HostPort hostPort, 
										String serviceName) {
		if (null == genre)
			throw new IllegalArgumentException(
				com.raldevik.nanoagent.Package.errors.getTextStrict("nullArgument", "genre"));

		if (null == hostPort)
			throw new IllegalArgumentException(
				com.raldevik.nanoagent.Package.errors.getTextStrict("nullArgument", "hostPort"));

		String host = hostPort.getHostAddress();
		int port = hostPort.getPort();
		String scheme = hostPort.getScheme();

		// the genre's default scheme, if any, overrides the host port scheme.
		if (genre.getDefaultScheme() != null) {
			scheme = genre.getDefaultScheme();
		}

		if (null == scheme)
			throw new IllegalArgumentException(
				com.raldevik.nanoagent.Package.errors.getTextStrict("nullArgument", "hostPort.getScheme"));

		if (null == host)
			throw new IllegalArgumentException(
				com.raldevik.nanoagent.Package.errors.getTextStrict("nullArgument", "hostPort.getHostAddress"));

		String path = "/" + genre.getShortGenreId() + "/" + serviceName;

		return port <= 0
			? scheme + "://" + host + path     //NO_I18N
			: scheme + "://" + host + ":" + port + path; //NO_I18N
	}

	/**
	 * Obtain the base address for this current container.
	 *
	 * @return The base address of the container.
	 *
	 * @throws ContainerNotReadyException if the container information
	 *         is not available.
	 */
	public static HostPort getBaseAddress() throws ContainerNotReadyException {
		NanoContainerInformation container =
			ContainerInformationFactory.getInstance();

		HostPort hostPort = new HostPort();
		hostPort.setHostAddress(container.getListenAddress());

		// The HTTP address takes priority when both addresses exist. When neither exists, the
		// scheme is HTTP and the port keeps HostPort's default.
		if (container.getBaseAddressLocationURI() != null) {
			hostPort.setScheme(UriScheme.HTTP.toString());
			hostPort.setPort(container.getBaseAddressLocationURI().getPort());
		} else if (container.getSslBaseAddressLocationURI() != null) {
			hostPort.setScheme(UriScheme.HTTPS.toString());
			hostPort.setPort(container.getSslBaseAddressLocationURI().getPort());
		} else {
			hostPort.setScheme(UriScheme.HTTP.toString());
		}

		return hostPort;
	}


    /**
     * Creates the SOAP fault string and stores with it the 
     * fault code and the exception if any
     */    
	public static String createSOAPFault(String faultCode, String faultMessage, Throwable throwable, boolean addSOAPHeader) {
		// When the flag is true, the fault is built by SOAPCreator for SOAP 1.1. When it is false,
		// only a bare soap:Fault element is produced.
		if (addSOAPHeader) {
			SOAPCreator soapCreator = new SOAPCreator(SOAPCreator.SOAP1_1);
			soapCreator.soapFault(faultCode, faultMessage, throwable);
			return soapCreator.toString();
		}
		XMLCreator xmlCreator = createSOAPFault(faultCode, faultMessage, throwable);
		return xmlCreator.toString();
	}

	/**
	 * Compare two classes (one a concrete class and the other an interface) and return back
	 * the interface that the concrete class explicitly implements. Does not return interface
	 * equal to the matching interface class definition.
	 *
	 * @param targetClass       The target class, we want to get a matching interface from this class.
	 * @param matchingInterface The matching interface we want to compare the target class to.
	 * @return   a remote interface from the target class that matches the matchingInterface, but
	 * does not match the matching interface itself.  returns null if no matching interface is found.
	 * Returns the first matching interface found.
	 */
	public static Class getMatchRemoteInterface(
			Class targetClass,
			Class matchingInterface) {

			Class[] interfaces = targetClass.getInterfaces();
			// getInterfaces lists only the interfaces declared directly on targetClass. Interfaces
			// that come from its superclasses are never examined.
			int cnt = (interfaces == null) ? 0 : interfaces.length;

			for (int i = 0; i < cnt; i++) {
					Class targetInterface = interfaces[i];
					// Comparing by name excludes the matching interface itself, even if it was
					// loaded by a different class loader.
					if ( matchingInterface.isAssignableFrom(targetInterface) &&
							!matchingInterface.getName().equals(targetInterface.getName())) {
								return targetInterface;
					}
			}

			return null;
	}

	/**
	 * Compare the implementation class to interface and return the extended interface that the implementation class implements and does not
	 * implement the interface itself.
	 *
	 * @param targetClass           the implementation class, we want to get the matching interface from here.
	 * @param matchingInterfaceName the matching interface name we want to compare the implementation class against.
	 * @param stopInterfaceNames    stopping interfaces to bail out on, interfaces we don't want to walk.
	 */
	public static Class getMatchRemoteInterface(
			Class targetClass,
			String matchingInterfaceName,
			List stopInterfaceNames) {

			Class[] interfaces = targetClass.getInterfaces();
			int cnt = (interfaces == null) ? 0 : interfaces.length;

			for (int i = 0; i < cnt; i++) {
					Class targetInterface = interfaces[i];

					// A stop-listed interface is skipped along with everything it extends. The
					// same list is passed down so that each recursion level skips the same names.
					if ( (stopInterfaceNames != null) &&
							stopInterfaceNames.contains(targetInterface.getName())) {
								continue;
					}

					// Only the superinterfaces of targetInterface are compared with the name. A
					// class whose direct interface is the named one gets null unless another
					// direct interface extends it.
					if (isImplInterface(targetInterface, matchingInterfaceName, stopInterfaceNames)) {
						return targetInterface;
					}
			}

			return null;
	}

	/**
	 * Determine if the target interface directly or indirectly extends the named interface.
	 *
	 * @param targetInterface the target interface to walk.
	 * @param interfaceName   the name of the interface to look for.
	 * @param stopInterfaceNames
	 *                        the interfaces not to walk if encountered
	 * @return boolean true if the target interface directly or indirectly extends
	 * the named interface, false otherwise.
	 */
	public static boolean isImplInterface(
			Class targetInterface,
			String interfaceName,
			List stopInterfaceNames) {

			Class[] interfaces = targetInterface.getInterfaces();
			int cnt = (interfaces == null) ? 0 : interfaces.length;

			for (int i = 0; i < cnt; i++) {
					Class ifc = interfaces[i];

					// This is a depth-first search by exact fully qualified name, and it returns
					// on the first hit. The recursion ends because interface hierarchies cannot be
					// cyclic.
					if (ifc.getName().equals(interfaceName)) {
						return true;
					} else {

					   String name = ifc.getName();

					  if (stopInterfaceNames != null && (stopInterfaceNames.contains(name)))
							continue;

					   boolean flag = isImplInterface(ifc, interfaceName, stopInterfaceNames);

					   if (flag)
						 return flag;

					}
			}

			return false;
	}

	/**
	 * Creates the SOAP fault string and stores with it the
	 * fault code and the exception if any
	 */
	private static XMLCreator createSOAPFault(String faultCode, String faultMessage, Throwable throwable) {
		XMLCreator.XMLElm fault = new XMLCreator.XMLElm("soap:Fault");
		XMLCreator.XMLElm faultstring = new XMLCreator.XMLElm("faultstring");
		XMLCreator.XMLElm faultdetail = new XMLCreator.XMLElm("detail");
		XMLCreator xmlCreator = new XMLCreator();
		xmlCreator.reset(false);
		xmlCreator.beginElement(fault);
		xmlCreator.writeQNameElement("faultcode", null, QName.soapFaultQName(faultCode));
		xmlCreator.beginElement(faultstring);
		xmlCreator.writeText(faultMessage);
		xmlCreator.endElement();

		addThrowableDetail(throwable, faultdetail, xmlCreator);

		xmlCreator.endElement();

		return xmlCreator;
	}

	/**
	 * This recurses down the ThrowableWithCause chain. Each cause is written inside an ap:cause
	 * element nested in its parent's faultException, and a null cause ends the chain. The two
	 * closing calls below end faultException and then the element passed in as detailElm.
	 */
	private static void addThrowableDetail(Throwable t, XMLCreator.XMLElm detailElm, XMLCreator xmlCreator) {
		if (t == null)
			return;

		xmlCreator.beginElement(detailElm);

		xmlCreator.beginElement("ap:faultException");
		xmlCreator.addAttr("xmlns:ap", "http://namespace.raldevik.com/amf");

		xmlCreator.beginElement("ap:exceptionString");
		xmlCreator.addAttr("xmlns:ap", "http://namespace.raldevik.com/amf");
		xmlCreator.writeText(PlatformObjectUtil.toString(t));
		xmlCreator.endElement();

		xmlCreator.beginElement("ap:stackTrace");
		xmlCreator.addAttr("xmlns:ap", "http://namespace.raldevik.com/amf");
		xmlCreator.writeText(StackTrace.getStackTrace(t));
		xmlCreator.endElement();

		if (t instanceof ThrowableWithCause) {
			ThrowableWithCause twc = (ThrowableWithCause)t;
			XMLCreator.XMLElm faultcause= new XMLCreator.XMLElm("ap:cause");
			addThrowableDetail(twc.getCause(), faultcause, xmlCreator);
		}

		xmlCreator.endElement();

		xmlCreator.endElement();
	}
	

	 private static final String wsdlExtDef = "xmlns:apWsdlExt=" + '"' + "http://namespace.raldevik.com/wsdlExtensions" + '"';
	 /**
	  * Group 1 captures the name and attributes of a definitions start tag that already declares
	  * apWsdlExt. Only a double-quoted declaration written exactly as in wsdlExtDef is recognised.
	  * With single quotes or extra spaces, the namespace would be declared a second time.
	  */
	 private static final String defElementWithExtPrefix = "<([A-Za-z0-9:]*definitions\\s[^>]*" + wsdlExtDef + "[^>]*)?>.*";

    private static final Pattern defPresent = Pattern.compile(
		defElementWithExtPrefix);

	/**
	 * If the wsdl definition element does not contain the apWsdlExt:copiedFrom attribute then
	 * add one. Otherwise return the original document.
	 *
	 * The content is also returned unchanged when the wsdl content or url is null.
	 *
	 * @param wsdlUrl the url referenced when the wsdl was copied.
	 */
	public static String insertCopiedFromAttribute(String wsdlContent, String wsdlUrl) {

	   if (wsdlContent == null ||
	 	   wsdlUrl == null) {
	 	   return wsdlContent;
	   }

	   // quick runtime check.
	   if (wsdlContent.indexOf(copyFromAttr) != -1) {
		  return wsdlContent;
	   }

	   // Add the apWsdlExt namespace def and the apWsdlExt:copiedFrom attribute
	   // to the definitions element.
	   wsdlUrl = Matcher.quoteReplacement(wsdlUrl.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;"));
	   String replacement = "<$1 xmlns:apWsdlExt=\"http://namespace.raldevik.com/wsdlExtensions\" apWsdlExt:copiedFrom=\"" +
														   wsdlUrl + "\">";

       Matcher hasDef = defPresent.matcher(wsdlContent);
	   // Declaring xmlns:apWsdlExt twice on one element would give a duplicate attribute, so only
	   // copiedFrom is added when the declaration already exists.
	   if (hasDef.find()) {
		// the NS for apWsdlExt is already defined, so simply insert the copiedFrom.
		replacement = "<$1 " + copyFromAttr + "=\"" + wsdlUrl + "\">";
	   }

	   // Only the first definitions start tag that has whitespace after its name is rewritten, and
	   // $1 keeps its original name and attributes. When no such tag exists, the content comes
	   // back unchanged. wsdlUrl was escaped for the attribute and quoted for the replacement string.
	   return wsdlContent.replaceFirst(
										 "<([A-Za-z0-9:]*definitions\\s[^>]+)?>",
										 replacement);
	 }

	 private static final String copyFromAttr = "apWsdlExt:copiedFrom";


	  /**
	   * Gets the directory where domain files reside.
	   * Uses WebLogic domain filenames API if possible,
	   * otherwise returns null.
	   */
	  private static String getRootDirectory() {

	    String ret = null;
	    try {
	      // The class is loaded reflectively, so there is no compile-time dependency on it. Any
	      // failure, such as a missing class, yields null, and getBaseDir then falls back to ".".
	      Class domainDir = Utils.class.getClassLoader().loadClass("weblogic.management.DomainDir");
	      Method method = domainDir.getMethod("getRootDir", null);
	      Object obj = method.invoke(null, null);
	      if (obj != null)
	        ret = obj.toString(); // be safe here.
	    } catch (Exception e) {
	    }

	    return ret;
	  }

  /**
   * @return Path representing the nano agent base caches directory
   */
  public static String getCacheBaseDir() {
    return getBaseDir("caches");
  }

  /**
   * @return Path representing the nano agent base logs directory
   */
  public static String getLogBaseDir() {
    return getBaseDir("logs");
  }

  /**
   * @return path to the base directory to use for the given category,
   *         or "." if it could not be created
   */
  public static String getBaseDir(String category) {
    // Each setting is looked up through three properties, with the first set one winning. Creation
    // defaults to "true" and the directory defaults to ".".
    final String createBaseDir =
        System.getProperty("AP_NANO_CREATE_LOG_BASEDIR",
	      System.getProperty("ap.nano.trace.directory.create",
	        System.getProperty("NANOAGENT_CREATE_BASEDIR", "true")));
    String logDir =
	      System.getProperty("AP_NANO_LOG_BASEDIR",
		    System.getProperty("ap.nano.trace.directory.name",
		      System.getProperty("NANOAGENT_LOG_BASEDIR", ".")));

    // check weblogic defined container name
    String containerName = System.getProperty("weblogic.Name");
    // The category and container name are added only when the directory is still ".". For example,
    // a domain root of /d, container srv1 and category logs give /d/nanoagent/logs/srv1.
    if (".".equals(logDir) && !StringUtil.isEmpty(containerName)) {
      // current dir, non empty container, so set log dir to default home
      // <domain-dir>/nanoagent/<category>/<container>
      String domainDir = getRootDirectory();
      if (domainDir == null)
        domainDir = ".";
      if (!domainDir.endsWith(File.separator))
        domainDir = domainDir + File.separator;
      logDir = domainDir + "nanoagent" +
                           File.separatorChar + category +
                           File.separatorChar + containerName;
    }

    String appDir = System.getProperty("AP_NANO_ASPNET_APP_PATH");
    // The process suffix is added only on .NET when AP_NANO_ASPNET_APP_PATH is unset.
    if (null == appDir && ObjectUtil.isDotNet())
	  logDir += NETUtils.getProcessIdSuffix();

    // Only "true" or "yes", ignoring case, enable creation. Any other value returns the path
    // whether or not it exists.
    if (createBaseDir.equalsIgnoreCase("true") || createBaseDir.equalsIgnoreCase("yes")) {
      File file = new File(logDir);
      if (!file.exists()) {    // if there is directory, silently ignore, else create
        boolean created = file.mkdirs();
        if (!created) {
          // if failed to create, return "current directory"
          return ".";
        }
      }
    }
    return logDir;
  }



	/**
	 * Keep JDK bug from causing intermittent 'unexpected end of file'
	 */
	public static String resolveJdkBug(String content) {
		// The padding applies only above 16777217 characters when the length leaves remainder 1
		// modulo 4. For example, 16777221 passes because 16777221 + 3 = 16777224 is divisible by
		// 4, and the result becomes 16777222 characters long. Every other input is returned as the
		// same instance.
		if ((content.length() > (16 * 1024 * 1024 + 1)) && (((content.length()+3) % 4) == 0)) {	// hit the sweet spot?
			return content.concat("\n");
		}
		return content;
	}

	private static Map sizeLimitCache = Collections.synchronizedMap(new HashMap());
	private static Map depthLimitCache = Collections.synchronizedMap(new HashMap());

	/**
	 * Results are cached per genre, so the first call's extensionProps decide the value until
	 * clearLimitCaches runs. The order of precedence is the sizeLimit extension property, then
	 * AP_NANO_MESSAGE_LIMIT_KB, then NANOAGENT_MESSAGE_LIMIT_KB. A missing or unparseable value
	 * falls back to the default.
	 */
	public static int getSizeLimit(EndpointGenre epGenre, Map extensionProps) {
		Integer size = (Integer)sizeLimitCache.get(epGenre);
		if (size == null) {
			String kiloBytesStr = null;
			if (extensionProps != null && extensionProps.containsKey("sizeLimit"))
				kiloBytesStr = (String)extensionProps.get("sizeLimit");

			if (kiloBytesStr == null) {
				kiloBytesStr = System.getProperty("AP_NANO_MESSAGE_LIMIT_KB");
				if (kiloBytesStr == null)
					kiloBytesStr = System.getProperty("NANOAGENT_MESSAGE_LIMIT_KB");
			}

			try {
				size = new Integer(kiloBytesStr);
			} catch (Exception e) {
				size = XmlAgentConfigurator.DEFAULT_SIZE_LIMIT;
			}
			logger.log(Level.INFO, "NanoAgent message size limit set to " + size +
				" kb for genre " + epGenre.getShortGenreId());
			sizeLimitCache.put(epGenre, size);
		}
	  	// The limit is configured in kilobytes and returned in bytes, so "512" becomes 524288. It
	  	// stays within int range only up to 2097151 kB.
	  	return size.intValue() * 1024;
	}

	public static int getDepthLimit(EndpointGenre epGenre, Map extensionProps) {
		Integer depth = (Integer)depthLimitCache.get(epGenre);
		if (depth == null) {
			String depthStr = null;
			if (extensionProps != null && extensionProps.containsKey("depthLimit"))
				depthStr = (String)extensionProps.get("depthLimit");

			if (depthStr == null) {
				depthStr = System.getProperty("AP_NANO_MESSAGE_DEPTH_LIMIT");
				if (depthStr == null)
					depthStr = System.getProperty("NANOAGENT_MESSAGE_DEPTH_LIMIT");
			}

			try {
				depth = new Integer(depthStr);
			} catch (Exception e) {
				depth = XmlAgentConfigurator.DEFAULT_DEPTH_LIMIT;
			}
			logger.log(Level.INFO, "NanoAgent message depth limit set to " + depth + " for genre " +
							   epGenre.getShortGenreId());
			depthLimitCache.put(epGenre, depth);
		}
	  	// A configured depth of 0 means no limit. The raw 0 stays in the cache, and callers
	  	// receive Integer.MAX_VALUE.
	  	return depth.intValue() == 0 ? Integer.MAX_VALUE : depth.intValue() ;
	}

	/**
	 * Call this after limits change so that the next lookup reads the properties again.
	 */
	public static void clearLimitCaches() {
		sizeLimitCache.clear();
		depthLimitCache.clear();
	}



	public static void dumpStack(Logger logger, EndpointGenre epGenre) {

	  if (shallDumpStack) {

		// dumpStackFor is non-null here because both fields read the same property when the class
		// is initialised. Changing the property later has no effect.
		if (dumpStackFor.equalsIgnoreCase("all") ||
			dumpStackFor.equalsIgnoreCase(epGenre.getShortGenreId())) {

		    // This exception is never thrown. It exists only so the log record carries the
		    // caller's stack.
		    Exception e = new Exception();
			logger.log(Level.INFO, "Dumping Stack for " + epGenre.getShortGenreId() + " observer call. This is not an exception", e);
		}
	  }
	}


    /**
     * compute finger print for the document
     * @param doc the document
     * @return String FP value
     */
    public static String getFP(Document doc)
    {
      DocumentInstance docInstance =  DocumentInstanceFactory.create(doc, false);
      return docInstance.getFingerPrint();
    }

  public static String getNanoConfigLocation() {
    // The properties are read once. Because configLocationSet is public, callers can set it to
    // false to force another read.
    if (!configLocationSet) {
      setConfigLocation();
      configLocationSet = true;
    }

    return configLocation;
  }


	/**
	 * The order of precedence is AP_NANO_CONFIG, then the deprecated NANOAGENT_CONFIG_FILE (which
	 * logs a warning), then AP_NANO_HOME/config/apobserver.configuration. If none of these is set,
	 * configLocation stays null.
	 */
	private static void setConfigLocation() {
		configLocation = System.getProperty("AP_NANO_CONFIG");
		if (configLocation == null) {
			configLocation = System.getProperty("NANOAGENT_CONFIG_FILE");
			if (configLocation == null) {
				String nanoHome = System.getProperty("AP_NANO_HOME");
				if (nanoHome != null) {
					configLocation = nanoHome + File.separator + "config" + File.separator + "apobserver.configuration"; 
					logger.fine("Config location is derived using the AP_NANO_HOME system property as: " + configLocation);
				} else {
					logger.warning("no-config-path");
				}
			} else {
				logger.warning(errors.getTextStrict("using-deprecated-system-property",
					new Object [] {"NANOAGENT_CONFIG_FILE", "AP_NANO_CONFIG"} ));
				logger.fine("Config location is derived using the deprecated system property as : " + configLocation);
			}
		} else {
			logger.fine("Config location is derived using the AP_NANO_CONFIG system property as : " + configLocation);
		}
		
	}
	
	/**
	 * @return Gets the configuration cache location.
	 * @see com.raldevik.nanoagent.messaging.configuration.XmlAgentConfigurator
	 */
	public static String getConfigCacheLocation() {
	    // The value is cached once it is non-null, and clearConfigCacheLocation resets it. For
	    // example, AP_NANO_HOME=/opt/n with a container on port 8080 gives
	    // /opt/n/config/cache/<short host>_8080/. If the container lookup fails, the path without
	    // the host and port part is cached. The path always ends with a separator.
	    if (configCacheLocation == null) {
	        String nanoHome = System.getProperty("AP_NANO_HOME");
	        if (nanoHome != null) {
	            configCacheLocation = nanoHome + File.separator
	            + "config" + File.separator + "cache"
	            + File.separator; 
	            logger.fine("Config location is derived using the AP_NANO_HOME system property as: " + configCacheLocation);
		        try {
		            String containerUrl = ContainerInformationFactory.getInstance().getBaseAddressLocation();
		            URI uri = new URI(containerUrl);
		            configCacheLocation = configCacheLocation + UriUtil.getShortHostName(uri.getHost())
		                    + "_" + uri.getPort() + File.separator;
		        } catch (Exception e) {
		            logger.warning("unable to get container URL in getConfigCacheLocation " + e);
		        }
	        } else {
	            configCacheLocation =  "." + File.separator + "NanoAgentConfig" + File.separator;
	            logger.fine("Config location is : " + configCacheLocation);
	        }
	    }
	    return configCacheLocation;
	}
    
    public static void clearConfigCacheLocation() {
        configCacheLocation = null;
    }

	public static String getConfigUrlLocation() {
		return System.getProperty("AP_NANO_CONFIG_URL");
	}
	
	/**
	 * Get the printable type name of the given class
	 */
    public static String getTypeName(final Class type) {
		// Arrays get source-style names, so int[][] gives "int[][]" where getName would give
		// "[[I".
		if (type.isArray()) {
			try {
				Class cl = type;
				int dimensions = 0;
				while (cl.isArray()) {
					dimensions++;
					cl = cl.getComponentType();
				}
				StringBuffer sb = new StringBuffer();
				sb.append(cl.getName());
				for (int i = 0; i < dimensions; i++) {
					sb.append("[]");
				}
				return sb.toString();
			} catch (Throwable e) {
			}
		}
		return type.getName();
    }
    
    public static String getExtensionPropertyValue(MessageServiceBase service, String propName) {
    	String retval = null;
    	if (service != null) {
            AgentConfigurationBase agentConfig = service.getAgentConfiguration();
            if (agentConfig != null) {
            	Map extnProps = agentConfig.getExtensionPropMap();
            	retval = getExtensionPropertyValue(extnProps, propName);  
            }
    	}
    	return retval;
    }
    
    public static String getExtensionPropertyValue(Map extnProps, String propName) {
    	String retval = null;
    	if (extnProps != null) {
        	retval = (String)extnProps.get(propName);
        }
    	return retval;    	
    }

  public static boolean shallAddSoapAction (EndpointGenre genre, Map extensionProps) {
    String addSoapActionStr = null;
    if (extensionProps != null)
      addSoapActionStr = (String)extensionProps.get("addSoapAction"); //NOI18N
    boolean isJavaGenre = (genre == EndpointGenre.RMI || genre == EndpointGenre.EJB ||
      genre == EndpointGenre.JAVA);
    // For Java genres, the flag defaults to true when unset, and any value other than "true"
    // (ignoring case) turns it off. Other genres always return false.
    if (isJavaGenre && (addSoapActionStr == null || Boolean.valueOf(addSoapActionStr).booleanValue())) {
      return true;
    }
    return false;
  }

	public static String constructRequestSoapAction(String operationName, Class [] parameterTypes) {
		// The request form wraps the action in double quotes, while the WSDL form does not.
		return "\"" + constructSoapAction(operationName, parameterTypes) + "\"";
	}
    
    public static String constructWsdlSoapAction(String operationName, Class [] parameterTypes) {
    	return constructSoapAction(operationName, parameterTypes);
    }    
    
    /**
     * For "getQuote" with String and int[] parameters, this gives
     * urn:getQuote(java.lang.String,int[]). A null array gives urn:getQuote().
     */
    protected static String constructSoapAction(String operationName, Class [] parameterTypes) {
		StringBuffer sb = new StringBuffer("urn:").append(operationName); //NO_I18N
		sb.append("(");
		if (parameterTypes != null) {
			int count = parameterTypes.length;
			for (int i=0; i<parameterTypes.length; i++) {
				Class parameterType = parameterTypes[i];
				String className = Utils.getTypeName(parameterType);
				sb.append(className);
				if (i<count-1)
					sb.append(",");
			}
		}				
		sb.append(")");
		return sb.toString();

	}

  public static final Namespace NAMESPACE_RESOLVER = new Namespace();

  static {
    // Set up the known primary namespaces for use with XPath resolution.
    NAMESPACE_RESOLVER.add("wsdl", "http://schemas.xmlsoap.org/wsdl/");
    NAMESPACE_RESOLVER.add("xsd", "http://www.w3.org/2001/XMLSchema");
    NAMESPACE_RESOLVER.add("soap", "http://schemas.xmlsoap.org/wsdl/soap/");
    NAMESPACE_RESOLVER.add("soap12", "http://schemas.xmlsoap.org/wsdl/soap12/");
    NAMESPACE_RESOLVER.add("wsa10", "http://www.w3.org/2005/08/addressing");
  }

  public static final String DEF_IMPORTS_XPATH = "/wsdl:definitions/wsdl:import | //xsd:schema/xsd:import | //xsd:schema/xsd:include | //xsd:schema/xsd:redefine";
  public static final String SCHEMA_IMPORTS_XPATH = "/xsd:schema/xsd:import | /xsd:schema/xsd:include | /xsd:schema/xsd:redefine";
  public static final String LOCATION_ATTRIBUTE = "location";
  public static final String SCHEMA_LOCATION_ATTRIBUTE = "schemaLocation";
  
  private static Map requestUrlMap = Collections.synchronizedMap(new HashMap());
  
  /**
   * Looks thru the wsdl and tries to resolve the relative imports wrt the wsdl base url
   * @param wsdlContent the wsdl document text
   * @param wsdlBaseUrl the url the relative locations are resolved against
   * @return the updated wsdl, or the original content if nothing was changed
   */
  public static String resolveRelativeImports (String wsdlContent, String wsdlBaseUrl) {
    boolean docChanged = false;
    Namespace nsResolvr = Utils.NAMESPACE_RESOLVER;
    try {
      final DocumentInstance di = DocumentInstanceFactory.create(wsdlContent, false, ParserFeatures.AP_INCREMENTAL);
      XPathExpression compiledExpr = XPathExpressionFactory.create (Utils.DEF_IMPORTS_XPATH, nsResolvr);
	        if (null != compiledExpr) {
	          final NodeIterator nodeIter = di.evaluate(compiledExpr, di.getDOM(), nsResolvr).asNodeSet();

	          if (null != nodeIter) {
	              for (Node node = nodeIter.nextNode(); null != node; node = nodeIter.nextNode()) {
	                String attrName = null;
	                // get the location attr from the raw WSDL node
	                if ("http://schemas.xmlsoap.org/wsdl/".equalsIgnoreCase( node.getNamespaceURI() )) {
	                    attrName = Utils.LOCATION_ATTRIBUTE;
	                } else if ("http://www.w3.org/2001/XMLSchema".equalsIgnoreCase( node.getNamespaceURI() )) {
	                    attrName = Utils.SCHEMA_LOCATION_ATTRIBUTE;
	                }
	                if (null != attrName) {
	                  String location = ((Element) node).getAttribute(attrName);
	                  if (location != null && !"".equals(location.trim())) {
	                	  // Only a location with an authority counts as absolute. A value that
	                	  // cannot be parsed is treated as relative, its resolution fails, it is
	                	  // logged at FINEST, and it is left unchanged.
	                	  if (!isAbsoluteLocation(location)) {
	                          try {
	                        	  URI uri = new URI(wsdlBaseUrl);
	                        	  URI resolvedLocation = uri.resolve(location);
	                        	  if (resolvedLocation != null) {
	                        		  ((Element) node).setAttribute(attrName, URLUtilities.decode(resolvedLocation.toString()));
	                        		  docChanged = true;
	                        	  }
	          				}catch (Exception e) {
	          					if (logger.isLoggable(Level.FINEST))
	          						logger.log(Level.FINEST, "Failed while trying to resolve " + location + " with " + wsdlBaseUrl, e);
	          				}

	                	  }
	                  }
	                }
	              }
	          }
	        }
	        // The original text is returned as-is unless at least one location was rewritten. Any
	        // failure also returns the original text.
	        if (!docChanged)
	        	return wsdlContent;
	        di.invalidate();
	        return di.transformToString(XSLTFactory.newIdentityTransformer());
    } catch (Throwable e) {
      logger.warning("Failed while attempting to find and resolve relative imports in the WSDL due to " + e.getMessage());
      if (logger.isLoggable(Level.FINEST)) {
        logger.log(Level.FINEST, e.getMessage(), e);
      }
      return wsdlContent;
    }
  }

  public static boolean isAbsoluteLocation(String location) {
	  try {
	      URI uri = new URI(location);
		  return uri.getAuthority() != null;
  	}catch (URISyntaxException e) {
  		return false;
  	}
  }
  
  static String getAStackTrace(Throwable t) {
	  return StackTrace.getStackTrace(t);
  }
  /**
   * This method returns the canonical version of the input location.
   * @param rawLocation the location to canonicalize
   */
  public static String getCanonicalLocation(String rawLocation) {
	  // Only successful canonicalizations are cached, and this class never removes entries. file:
	  // and ejb: locations are returned unchanged and are not cached.
	  String canon = (String)requestUrlMap.get(rawLocation);
	  if (null == canon) {
		  try {
			  // handle file: url..
			  if (rawLocation.startsWith("file:") || rawLocation.startsWith("ejb:")) // don't canonicalize
				  return rawLocation;
			  else
			      canon = UriCanonicalizer.canonicalize(rawLocation, true,
									false,
									false,
									false);
			  if (null == canon)
				  canon = rawLocation;
			  else
				  requestUrlMap.put(rawLocation, canon);
		  } catch (URISyntaxException e) {
			  // use raw location, something failed.
			  canon = rawLocation;
		  }
	  }
	  return canon;
  }
  
  /**
   * Text returned when a parameter that is mandatory is set to null
   * @param paramName
   */
  public static String getTextNullParameter(String paramName) {
    return "Mandatory parameter "+paramName+" is null";
  }
  
    public static String getExceptionString(Logger logger, Throwable exception) {
        if (exception == null) {
            return "";
        }
        // At FINEST, the full stack trace follows a newline. Otherwise only the message is
        // returned, which may be null.
        if (logger.isLoggable(Level.FINEST)) {
            return "\n" +StackTrace.getStackTrace(exception);
        }
        return exception.getMessage();
    }

}
