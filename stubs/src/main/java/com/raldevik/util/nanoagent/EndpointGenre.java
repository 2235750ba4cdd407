// Stand-in for the maker's endpoint genre registry: the kinds of endpoint the probes observe, each with its probe.
package com.raldevik.util.nanoagent;

import java.util.HashMap;
import java.util.Map;

public final class EndpointGenre extends Genre {
    private static final Map<String, EndpointGenre> registry = new HashMap<String, EndpointGenre>();

    public static final EndpointGenre JDBC = create("JDBC", ProbeType.JDBC, null);
    public static final EndpointGenre JMS = create("JMS", ProbeType.JMS, null);
    public static final EndpointGenre SIMPLE_SERVLET = create("SIMPLE_SERVLET", ProbeType.WEB_APP, null);
    public static final EndpointGenre JAXRS = create("JAXRS", ProbeType.WEB_APP, null);
    public static final EndpointGenre JAVA = create("JAVA", ProbeType.JAVA, null);
    public static final EndpointGenre RMI = create("RMI", ProbeType.RMI, null);
    public static final EndpointGenre EJB = create("EJB", ProbeType.EJB, null);
    public static final EndpointGenre JAXWS = create("JAXWS", ProbeType.JAXWS, null);
    public static final EndpointGenre JRF = create("JRF", ProbeType.JAXWS, null);
    public static final EndpointGenre JAXRPC = create("JAXRPC", ProbeType.JAXRPC, null);
    public static final EndpointGenre AXIS = create("AXIS", ProbeType.JAXRPC, null);
    public static final EndpointGenre AXIS2 = create("AXIS2", ProbeType.AXIS2, null);
    public static final EndpointGenre WTC_EXPORT = create("WTC_EXPORT", ProbeType.WTC, null);
    public static final EndpointGenre WTC_IMPORT = create("WTC_IMPORT", ProbeType.WTC, null);
    public static final EndpointGenre ORA_SOA_WS = create("SOA_WS", ProbeType.SOA, null);
    public static final EndpointGenre ORA_SOA_WORKFLOW = create("SOA_WORKFLOW", ProbeType.SOA, null);
    public static final EndpointGenre BIP = create("BIP", ProbeType.BIP, null);
    public static final EndpointGenre BIP_DATASET = create("BIP_DATASET", ProbeType.BIP, null);
    public static final EndpointGenre BIP_DATAMODEL = create("BIP_DATAMODEL", ProbeType.BIP, null);
    public static final EndpointGenre BIP_SCHEDULER = create("BIP_SCHEDULER", ProbeType.BIP, null);
    public static final EndpointGenre BIP_REPORT = create("BIP_REPORT", ProbeType.BIP, null);
    public static final EndpointGenre ESS_JAVA_JOB = create("ESS_JAVA_JOB", ProbeType.ESS, "apess");
    public static final EndpointGenre ESS_JAVA_JOB_SCHEDULER = create("ESS_JAVA_JOB_SCHEDULER", ProbeType.ESS, "apess");
    public static final EndpointGenre BW_SOAP = create("BW_SOAP", ProbeType.BW, null);
    public static final EndpointGenre BW_HTTP = create("BW_HTTP", ProbeType.BW, null);
    public static final EndpointGenre BW_FILE = create("BW_FILE", ProbeType.BW, null);
    public static final EndpointGenre BW_FILE_POLLER = create("BW_FILE_POLLER", ProbeType.BW, null);
    public static final EndpointGenre BW_JMS = create("BW_JMS", ProbeType.BW, null);
    public static final EndpointGenre BW_TIMER = create("BW_TIMER", ProbeType.BW, null);
    public static final EndpointGenre BW_PROCESS = create("BW_PROCESS", ProbeType.BW, null);

    private final ProbeType probeType;
    private final String defaultScheme;

    private EndpointGenre(String genreId, String shortGenreId, ProbeType probeType, String defaultScheme) {
        super(genreId, shortGenreId, GenreApplicableTo.ENDPOINT);
        this.probeType = probeType;
        this.defaultScheme = defaultScheme;
    }

    private static EndpointGenre create(String shortId, ProbeType probeType, String defaultScheme) {
        EndpointGenre g = new EndpointGenre(PREFIX + shortId, shortId, probeType, defaultScheme);
        registry.put(g.getGenreId(), g);
        return g;
    }

    /** The genre of that full id, or null. */
    public static EndpointGenre getInstance(String genreId) {
        synchronized (registry) {
            return registry.get(genreId);
        }
    }

    /** The genre of that full id, registered first (for the named probe, no default scheme) when new. */
    public static EndpointGenre getOrCreateInstance(String genreId, String shortGenreId, String probeTypeName) {
        synchronized (registry) {
            EndpointGenre g = registry.get(genreId);
            if (g == null) {
                g = new EndpointGenre(genreId, shortGenreId, ProbeType.getInstance(probeTypeName), null);
                registry.put(genreId, g);
            }
            return g;
        }
    }

    public ProbeType getProbeType() {
        return probeType;
    }

    /** The scheme of this genre's endpoint addresses where it has its own, else null. */
    public String getDefaultScheme() {
        return defaultScheme;
    }
}
