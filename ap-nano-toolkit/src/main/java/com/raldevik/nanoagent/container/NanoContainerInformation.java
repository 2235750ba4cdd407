package com.raldevik.nanoagent.container;

import com.raldevik.container.ContainerInformation;
import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.util.ObjectUtil;
import com.raldevik.util.StringUtil;
import com.raldevik.util.UriBuilder;
import com.raldevik.util.UriCanonicalizer;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Wrapper for ContainerInformation for Nanoagent
 * 
 */
public class NanoContainerInformation implements ContainerInformation
{
    protected static final Logger logger = Trace.getLogger(Trace.FunctionalArea.CONTAINER);

    public static final String HTTP_PORT_OVERRIDE_PROPERTY = "AP_NANOAGENT_SERVER_PORT";
    public static final String HTTPS_PORT_OVERRIDE_PROPERTY = "AP_NANOAGENT_SERVER_SSL_PORT";
    public static final String HOST_OVERRIDE_PROPERTY = "AP_NANOAGENT_SERVER_HOST";
    public static final String VENDOR_OVERRIDE_PROPERTY = "AP_NANOAGENT_SERVER_VENDOR";

    private ContainerInformation containerInformation;
    /**
     * Field initializers run before the constructor body, so the override system properties are
     * read once per instance, and the constructor can rely on these fields.
     */
    private final int listenPortOverride = getPortOverride(HTTP_PORT_OVERRIDE_PROPERTY);
    private final int sslListenPortOverride = getPortOverride(HTTPS_PORT_OVERRIDE_PROPERTY);
    private final String hostOverride = getHostOverride(HOST_OVERRIDE_PROPERTY);
    /**
     * The host override wins. Otherwise the fully qualified name of "localhost" is used, for the
     * dummy base addresses and as the last fallback of getListenAddress.
     */
    private final String defaultHost = hostOverride == null ? UriCanonicalizer.hostToFQN("localhost") : hostOverride;

    private URI baseAddressLocationURI = null;
    private URI sslBaseAddressLocationURI = null;
    private ArrayList fauxAddresses = new ArrayList();



    public NanoContainerInformation(final ContainerInformation contInfo)
    {
        containerInformation = contInfo;
        try
        {
            if (containerInformation != null)
            {
                // Assume that if a ContainerInformation was provided, it's a valid container with at least one
                // of the base addresses set.
                if (containerInformation.getBaseAddressLocation() != null)
                {
                    // Only the parts that are overridden are replaced. A port override of -1 keeps
                    // the wrapped container's port, and a null host keeps its host.
                    baseAddressLocationURI = overrideURL(containerInformation.getBaseAddressLocation(), hostOverride, listenPortOverride).getUri();
                }
                if (containerInformation.getSslBaseAddressLocation() != null)
                {
                    sslBaseAddressLocationURI = overrideURL(containerInformation.getSslBaseAddressLocation(), hostOverride, sslListenPortOverride).getUri();
                }
                if (logger.isLoggable(Level.FINE))
                    logger.fine(contInfo.toString());
            }
            else
            {
                // Without a wrapped container, a base address exists only when a port override is
                // set. The host comes from defaultHost, so the host override still applies.
                if (listenPortOverride != -1)
                    baseAddressLocationURI = new UriBuilder("http", defaultHost, listenPortOverride).getUri();
                if (sslListenPortOverride != -1)
                    sslBaseAddressLocationURI =  new UriBuilder("https", defaultHost, sslListenPortOverride).getUri();
                if (logger.isLoggable(Level.FINE))
                    logger.fine("Dummy Container base address using overrides is " + hostOverride + ":" + (listenPortOverride != -1 ? listenPortOverride : sslListenPortOverride));
            }
            // The listenAddress should be added as a canonical address to UriCanonicalizer. UriCanonicalizer
            // reads a system property for extra addresses which are canonical to that address,
            // unless the property has already been set.
            String canonLocalHostProp = "com.raldevik.UriCanonicalizer.CanonicalLocalHost";
            // This must run after the base URIs are set, because getListenAddress reads them
            // first.
            String canonLocalHost = getListenAddress();
            // An existing property is never overwritten, and plain "localhost" is never registered
            // as the canonical host.
            if(System.getProperty(canonLocalHostProp)==null && !"localhost".equals(canonLocalHost))
            {
                System.setProperty(canonLocalHostProp, canonLocalHost);  
                // reset it in case it had been initialized already                  
            	UriCanonicalizer.initLocalHostAddreses(); 
            }
            logger.info("Container baseAddress=" + baseAddressLocationURI + ", SSL base address=" + sslBaseAddressLocationURI);
        }
        catch (URISyntaxException e)
        {   
            // The constructor does not throw on a malformed address. Any URI not yet assigned
            // stays null, and the canonical host property is left unset.
            logger.info("Container Information Obtained is " + contInfo);
            logger.info("Container base address using overrides is " + hostOverride + ":" + (listenPortOverride != -1 ? listenPortOverride : sslListenPortOverride));
            logger.log(Level.WARNING, "Unexpected Exception while determining Container Information - " + e.getMessage(), e);
        }
    }

    public String getName()
    {
        return containerInformation != null ? containerInformation.getName() : null;
    }

    public String getVersion()
    {
        return containerInformation != null ? containerInformation.getVersion() : null;
    }

    public String getFriendlyName()
    {
        return containerInformation != null ? containerInformation.getFriendlyName() : null;
    }

    public String getBaseAddressLocation()
    {
        // On .NET, always show the http://host:80 format so discovery has a port
        URI uri = getBaseAddressLocationURI();
        // Only the plain http address gets the default port added. The SSL address is returned
        // exactly as stored.
        return uri != null ? showDefaultPortOnUrl(uri.toString()) : null;
    }

    public String getSslBaseAddressLocation()
    {
        URI uri = getSslBaseAddressLocationURI();
        return uri != null ? uri.toString() : null;
    }

    public boolean isSSLEnabled()
    {
        return getSslBaseAddressLocation()!=null;
    }

    public boolean isOnlySSLEnabled()
    {
        // True only when the https address exists and the http address does not.
        return (getSslBaseAddressLocation()!=null && getBaseAddressLocation()==null);
    }
    
    // Add the alternate addresses registered here to those reported by the wrapped container
    public List getAlternateAddresses()
    {
        // A new list is built on every call, so callers can modify it freely. The wrapped
        // container's addresses come first, then the ones added here.
        List retVal = new ArrayList();
        if(containerInformation != null && containerInformation.getAlternateAddresses()!=null)
            retVal.addAll(containerInformation.getAlternateAddresses());
        // Add our alternates to the ones that are already defined
        if(fauxAddresses.size()>0)
            retVal.addAll(fauxAddresses);
        return retVal;
    }
    
    public void addAlternateAddress(String altAddr)
    {
        // Duplicates and nulls are kept as given.
        fauxAddresses.add(altAddr);
    }

    public URI getBaseAddressLocationURI()
    {
        return baseAddressLocationURI;
    }

    public URI getSslBaseAddressLocationURI()
    {
        return sslBaseAddressLocationURI;
    }

    public String getListenAddress()
    {
        // The http address takes precedence over the https one. With neither, defaultHost is
        // returned.
        if (baseAddressLocationURI != null)
            return baseAddressLocationURI.getHost();
        else if (sslBaseAddressLocationURI != null)
            return sslBaseAddressLocationURI.getHost();
        else
            return defaultHost;
    }

    public int getListenPort()
    {
        // URI.getPort returns -1 when the address has no explicit port, so -1 does not always mean
        // "no address".
        if (baseAddressLocationURI != null)
            return baseAddressLocationURI.getPort();
        else if (sslBaseAddressLocationURI != null)
            return sslBaseAddressLocationURI.getPort();
        else
            return -1;
    }

    public ContainerInformation getActualContainerInformation()
    {
        return containerInformation;
    }

    
    /**
     * Change the host or port
     * @param url The original address
     * @param host The optional replacement host (if <code>null</code>, use the old host)
     * @param port The optional replacement port (if -1, use the old part)
     * @return The new UriBuilder
     * @throws URISyntaxException
     */
    private UriBuilder overrideURL(String url, String host, int port) throws URISyntaxException {

        UriBuilder uriBuilder = new UriBuilder(url);

        if (port != -1)
            uriBuilder.setPort(port);
        
        if (host != null)
            uriBuilder.setHost(host);

        return uriBuilder;
    }


    /**
     * Grab the port override
     * @param overridePropertyName the property name
     * @return the port
     */
    private static int getPortOverride (final String overridePropertyName)
    {
        int portoverride = -1;
        final String portStr = System.getProperty(overridePropertyName);
        if (null != portStr) {
            try {
                // No range check is made. A property value of "-1" looks the same as having no
                // override, and an unparsable value also leaves -1.
                portoverride = Integer.parseInt(portStr);
                logger.log(Level.INFO, "Server port set to [" + portStr + "] using system property ::" + overridePropertyName);
            }
            catch (final NumberFormatException nfe) {
                logger.log(Level.WARNING, "Failed to parse [" + portStr + "] from system property :: " + overridePropertyName);
            }
        }
        return portoverride;
    }

    /**
     * Grab the host override
     * @param overridePropertyName the property name
     * @return the host
     */
    private static String getHostOverride (final String overridePropertyName)
    {
        final String hostStr = System.getProperty(overridePropertyName);
        // A blank or whitespace-only value counts as no override. Otherwise the value is trimmed.
        return null!=hostStr && hostStr.trim().length()>0 ? hostStr.trim() : null;
    }

    /**
     * Constructs the BaseAddressLocation for this container.
     * 
     * @param host
     *            The string containing the host name.
     * 
     * @param port
     *            The int containing the port.
     * 
     * @param secure
     *            true - if SSL needs to be enabled, false otherwise.
     * 
     * @return 
     *      The string containing the Base Address Location to construct.
     */
    protected String constructBaseAddressLocation(String host, int port, boolean secure)
    {
        String url = null;
        String protocol = "http";
        if(!secure)
        {
            url = protocol + "://" + host;
            if (port != 80)
            {
                url += ":"+port;
            }
            url += "/";
            return url;
        }
        else
        {
            url = "https://" + host;
            if (port != 443 )
            {
                url += ":" + port;
            }
            url += "/";
            return url;
        }
    }
    
    public String getVendor()
    {
        if (containerInformation != null)
            return containerInformation.getVendor();
        else
            return System.getProperty(VENDOR_OVERRIDE_PROPERTY, "Microsoft");
    }

    public String getAdministratorUI()
    {
        if (containerInformation != null)
            return containerInformation.getAdministratorUI();
        else
            return null;
    }

    public List getListenAddressIps()
    {
        if (containerInformation != null)
            return containerInformation.getListenAddressIps();
        else
            return new ArrayList();
    }

    /** Return information on the container and information on the nanoagent.
     * 
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
      StringBuffer sb = new StringBuffer("Nanoagent Container Information: ");
      if (baseAddressLocationURI != null)
          sb.append("Base Address=").append(baseAddressLocationURI.toString()).append(" ");
      if (sslBaseAddressLocationURI != null)
          sb.append("SSL Base Address=").append(sslBaseAddressLocationURI.toString()).append(" ");
      if (sslBaseAddressLocationURI == null && baseAddressLocationURI == null)
      {
          sb.append("Not Available. Using ");
          // The message states port 80 even though getListenPort returns -1 in this case.
          sb.append("default host(").append(defaultHost).append(") and default port(80)");
      }
      return sb.toString();
    }

    public boolean isLogicalContainer()
    {
        return containerInformation != null && containerInformation.isLogicalContainer();
    }
    
    private static String showDefaultPortOnUrl(String url) {
        // When running under .NET, an http:// url needs the default port 80
        // so that we always show http://host:80/path format so discovery has a port
        if (ObjectUtil.isDotNet() && !StringUtil.isEmpty(url)) {
            url = url.trim();
            if (url.startsWith("http") && !url.startsWith("https")) {
                int schemeSeparatorPos = url.indexOf("://");
                int pathSeparatorPos = -1;
                int portSeparatorPos = -1;
                // A URL without "://" is returned trimmed but otherwise unchanged.
                if (-1 != schemeSeparatorPos) {
                    pathSeparatorPos = url.indexOf("/", schemeSeparatorPos+3); // skip scheme
                    portSeparatorPos = url.indexOf(":",schemeSeparatorPos+3);  // skip scheme

                    // if there's no path separator, just add ":80" to the end
                    if (-1 == pathSeparatorPos) {
                        if (-1 == portSeparatorPos) {
                            url = url + ":80/"; // send back url + ":80/"
                        }

                    // did not find a port separator or it's outside the hostname portion, put it in after the host portion
                    } else if (-1 == portSeparatorPos || pathSeparatorPos < portSeparatorPos) {
                        url = url.substring(0, pathSeparatorPos) + ":80"+ url.substring(pathSeparatorPos); // get the host part up to path. add :80, and append from the path.
                    }
                }
            }
            return url;

        } else {
            return url;
        }
    }
}
