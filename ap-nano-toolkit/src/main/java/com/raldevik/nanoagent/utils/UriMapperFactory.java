package com.raldevik.nanoagent.utils;

import com.raldevik.container.ContainerNotReadyException;
import com.raldevik.nanoagent.container.ContainerInformationFactory;
import com.raldevik.nanoagent.container.NanoContainerInformation;
import com.raldevik.util.UriBuilder;
import com.raldevik.util.UriCanonicalizer;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.text.TextManager;
import com.raldevik.util.tracelogging.APLogManager;

import java.net.URI;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;

/**
 * Static factory that turns a host mapper configuration element into a UriMapper. Every result is
 * a defaultURIMapper.
 */
public final class UriMapperFactory {

    private static String CLASS_NAME = "com.raldevik.nanoagent.utils.UriMapperFactory";
    protected static final Logger logger = APLogManager.getLogger(CLASS_NAME);
    protected static final TextManager errors = com.raldevik.nanoagent.Package.errors;

    //used in the mapping
    public static final String FILE_SCHEME = "file";
    public static final String NAMED_PIPE_SCHEME = "net.pipe";
    public static final String NET_MSMQ_SCHEME = "net.msmq";

    //attribute names of the mapper element in the host mapper configuration file
    public static final String XMLATTR_ALGORITHM = "algorithm";
    public static final String XMLATTR_ALTERNATE = "alternate";
    public static final String XMLATTR_ALTERNATE_HOST = "alternateHost";
    public static final String XMLATTR_ALTERNATE_PORT = "alternatePort";
    public static final String XMLATTR_ALTERNATE_SCHEME = "alternateScheme";


    /**
     * no instances of this factory
     */
    private UriMapperFactory() {
    }

    /**
     * Reads the algorithm attribute. The alternate host, port and scheme attributes are parsed
     * only when the algorithm code is 2; for any other code the mapper gets null alternate data.
     */
    public static UriMapper getURIMapper(Element xmlMapperElement) {
        // get the algorithm
        String algorithmStr = xmlMapperElement.getAttribute(XMLATTR_ALGORITHM);
        MapperAlgorithm algorithm =
                MapperAlgorithm.parseMapperAlgorithm(algorithmStr);

        
        AlternateHostPortScheme altData = null;
        // 2: alternate host/port/scheme
        if (algorithm.code() == MapperAlgorithm._ALG_USE_ALTERNATE) {
            // parse masterdef for "alternate" host and port
            String altHost = null;
            int altPort = -1;
            UriScheme altUriScheme = UriScheme.UNKNOWN;

            // alternate takes precedence over alternateHost
            altHost = xmlMapperElement.getAttribute(XMLATTR_ALTERNATE);
            // A blank "alternate" attribute falls back to "alternateHost".
            altHost = ((altHost == null) || (altHost.trim().length() == 0))
                    ? xmlMapperElement.getAttribute(XMLATTR_ALTERNATE_HOST)
                    : altHost;

            // A host that is still blank after the fallback becomes null, which mapURI treats as
            // leaving the host unchanged.
            altHost = ((altHost == null) || (altHost.trim().length() != 0))
                    ? altHost : null;

            String altPortStr = xmlMapperElement.getAttribute(XMLATTR_ALTERNATE_PORT);
            // Only a value starting with a digit is parsed. Anything else keeps -1, meaning no
            // port override.
            if (altPortStr != null && altPortStr.trim().length() > 0 && Character.isDigit(altPortStr.charAt(0))) {
                // we have port check for validity
                try {
                    altPort = Integer.parseInt(altPortStr);
                } catch (NumberFormatException e) {
                    altPort = -1;
                }
                // Zero becomes -1, so "0" turns off the port override just as an absent attribute
                // does.
                altPort = altPort > 0 ? altPort : -1;
            }

            String altProtocolStr = xmlMapperElement.getAttribute(XMLATTR_ALTERNATE_SCHEME);
            if (altProtocolStr != null && altProtocolStr.trim().length() > 0) {
                // Lookup ignores case. A name not yet known is registered, so later lookups of
                // that name return the same instance.
                altUriScheme = UriScheme.getScheme(altProtocolStr);
                if(altUriScheme == UriScheme.UNKNOWN) {
                    //register the scheme
                    altUriScheme = UriScheme.registerScheme(altProtocolStr);
                }
            }

            if (logger.isLoggable(Level.FINE)) {
                StringBuffer sb = new StringBuffer("Configuring Alternate Host Mapper:");
                if (altHost != null) {
                    sb.append("Host=").append(altHost).append(" ");
                }
                if (altPort != -1) {
                    sb.append("Port=").append(altPort).append(" ");
                }
                if(altUriScheme != UriScheme.UNKNOWN) {
                    sb.append("Scheme=").append(altUriScheme.toString()).append(" ");
                }
                logger.fine(sb.toString());
            }
            altData = new AlternateHostPortScheme(altHost, altPort, altUriScheme);
        }

        logger.fine("Configured Host Mapper Algorithm = " + algorithm.name());

        //default mapper has same config information as alternate mapper
        return new defaultURIMapper(algorithm, altData);
    }
    
    public static final class AlternateHostPortScheme {

        String hostName;
        int port;
        UriScheme uriScheme;

        public AlternateHostPortScheme(String hostName, int port, UriScheme uriScheme) {
            this.hostName = hostName;
            this.port = port;
            this.uriScheme = uriScheme;
        }
    }

    /**
     * Applies the configured algorithm to a URI under construction, editing the builder in place.
     * Codes: 1 is the container base address, 2 the alternate values, 3 the IP address, 4 the
     * fully qualified host; any other code changes nothing.
     */
    public static final class defaultURIMapper implements UriMapper {

        private MapperAlgorithm algorithm;
        private AlternateHostPortScheme altData;

        public defaultURIMapper(MapperAlgorithm algorithm, AlternateHostPortScheme altData) {
            this.algorithm = algorithm;
            this.altData = altData;
        }

        public MapperAlgorithm getAlgorithm() {
            return algorithm;
        }

        public final void mapURI(EndpointGenre genre,
                                 UriBuilder uriBldr) {
            String host = uriBldr.getHost();
            String hStr, scheme;
            switch (algorithm.code()) {
                case MapperAlgorithm._ALG_USE_ALTERNATE: // alternate host/port/scheme
                    if (altData == null) {
                        return; //null altData
                    }

                    if (altData.hostName != null) {
                        uriBldr.setHost(altData.hostName);
                    }
                    // The file check runs before the alternate scheme is applied, so it sees the
                    // endpoint's own scheme rather than the alternate one.
                    if (altData.port != -1 &&
                            !FILE_SCHEME.equalsIgnoreCase(uriBldr.getScheme())) {
                        uriBldr.setPort(altData.port);
                    }

                    //alternateScheme was set
                    if (altData.uriScheme != UriScheme.UNKNOWN) {
                        uriBldr.setScheme(altData.uriScheme.toString());
                    }

                    //check for the path, cannot have Path without "/" in front of it
                    String path = uriBldr.getPath();
                    // Once a host is set, a relative path would run into the authority; for
                    // example "svc" becomes "/svc".
                    if (path != null && !path.startsWith("/")) {
                        uriBldr.setPath("/".concat(path));
                    }

                    break;

                case MapperAlgorithm._ALG_USE_IP: // canonicalized host (IP address)
                    uriBldr.setHost(UriCanonicalizer.hostToIp(host));
                    break;

                case MapperAlgorithm._ALG_USE_FQN: // fully qualified host name
                    hStr = UriCanonicalizer.hostToFQN(host);
                    // A null result leaves the host unchanged. A name that is found is lowercased.
                    if (hStr != null) {
                        uriBldr.setHost(hStr.toLowerCase());
                    }
                    break;

                case MapperAlgorithm._ALG_USE_HOSTNAME: // container base address
                    // genres with their own default scheme are not mapped
                    if (genre != null && genre.getDefaultScheme() != null) {
                        break;
                    }

                    try {
                        NanoContainerInformation containerInfo =
                                ContainerInformationFactory.getInstance();

                        //looks at scheme, if needed
                        scheme = uriBldr.getScheme();
                        URI baseAddressLocation = null;
                        // This is an exact, case-sensitive match. Only "https" tries the SSL base
                        // address first; every other scheme, including "HTTPS", starts with the
                        // HTTP base address and falls back to SSL.
                        if ("https".equals(scheme)) {//defaults on HTTP otherwise
                            baseAddressLocation =
                                    containerInfo.getSslBaseAddressLocationURI(); //nullable
                        }

                        //for other protocol schemes, other than HTTP or HTTPS use HTTP as default
                        if (baseAddressLocation == null) {//not set yet
                            //this can return null value, if HTTP is not configured
                            baseAddressLocation = containerInfo.getBaseAddressLocationURI(); //nullable
                        }

                        //this can return null value, if HTTPS is not configured
                        if (baseAddressLocation == null) {
                            baseAddressLocation = containerInfo.getSslBaseAddressLocationURI();
                        }

                        // If no base address is configured at all, the URI is left unchanged.
                        if (baseAddressLocation != null) {
                            uriBldr.setHost(baseAddressLocation.getHost());

                            //skip the port, if file scheme
                            if (!FILE_SCHEME.equalsIgnoreCase(scheme)) {
                                // URI.getPort() returns -1 when the base address has no explicit
                                // port, which clears any port on the builder.
                                uriBldr.setPort(baseAddressLocation.getPort());
                                //named pipes and msmq carry no port
                                if (NAMED_PIPE_SCHEME.equalsIgnoreCase(uriBldr.getScheme()) ||
                                        NET_MSMQ_SCHEME.equalsIgnoreCase(uriBldr.getScheme())
                                ) {
                                    uriBldr.setPort(-1);
                                }
                            }
                            //Scheme is set only if it is HTTP or HTTPS
                            //If left alone, initial scheme from endpoint is kept, if not HTTP or HTTPS
                            if (scheme != null && scheme.toLowerCase().startsWith("http")) {
                                // "https" also starts with "http". The new scheme comes from the
                                // chosen base address, so an http endpoint becomes https when only
                                // SSL is configured.
                                uriBldr.setScheme(baseAddressLocation.getScheme());
                            }
                        }

                    } catch (ContainerNotReadyException containerNReady) {
                        // container not ready: leave the URI unchanged
                    }
                    break;
                default:    //default is NONE
                    break;
            }
        }
    }
}
