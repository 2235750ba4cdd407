// Stand-in for the maker's probe registry: each probe's name (its configuration name) and its default endpoint genre.
package com.raldevik.util.nanoagent;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ProbeType {
    private static final Map<String, ProbeType> registry = new LinkedHashMap<String, ProbeType>();

    public static final ProbeType DELEGATE = new ProbeType("DELEGATE", "DELEGATE");
    public static final ProbeType WEB_APP = new ProbeType("WEB_APP", "SIMPLE_SERVLET");
    public static final ProbeType JAXRPC = new ProbeType("JAXRPC", "JAXRPC");
    public static final ProbeType JAXWS = new ProbeType("JAXWS", "JAXWS");
    public static final ProbeType EJB = new ProbeType("EJB", "EJB");
    public static final ProbeType WTC = new ProbeType("WTC", "WTC_IMPORT");
    public static final ProbeType AXIS2 = new ProbeType("AXIS2", "AXIS2");
    static final ProbeType JDBC = new ProbeType("JDBC", "JDBC");
    static final ProbeType JMS = new ProbeType("JMS", "JMS");
    static final ProbeType JAVA = new ProbeType("JAVA", "JAVA");
    static final ProbeType RMI = new ProbeType("RMI", "RMI");
    static final ProbeType BIP = new ProbeType("BIP", "BIP");
    static final ProbeType OSB = new ProbeType("OSB", "OSB_PROXY");
    static final ProbeType ESS = new ProbeType("ESS", "ESS_JAVA_JOB");
    static final ProbeType SOA = new ProbeType("SOA", "SOA_WS");
    static final ProbeType BW = new ProbeType("BW", "BW_PROCESS");

    private final String name;
    private final String defaultGenreShortId;

    private ProbeType(String name, String defaultGenreShortId) {
        this.name = name;
        this.defaultGenreShortId = defaultGenreShortId;
        registry.put(name, this);
    }

    /** The probe of that name, or null. */
    public static ProbeType getInstance(String name) {
        return registry.get(name);
    }

    public String getName() {
        return name;
    }

    public EndpointGenre getDefaultEPGenre() {
        return EndpointGenre.getOrCreateInstance(Genre.PREFIX + defaultGenreShortId, defaultGenreShortId, name);
    }

    public String toString() {
        return name;
    }
}
