// Stand-in for the maker's service genre registry: the kinds of service the observed endpoints belong to.
package com.raldevik.util.nanoagent;

import java.util.HashMap;
import java.util.Map;

public final class ServiceGenre extends Genre {
    private static final Map<String, ServiceGenre> registry = new HashMap<String, ServiceGenre>();

    public static final ServiceGenre WEB_SERVICE = getOrCreateInstance(PREFIX + "WEB_SERVICE", "WEB_SERVICE");
    public static final ServiceGenre BIP_COMPONENT = getOrCreateInstance(PREFIX + "BIP_COMPONENT", "BIP_COMPONENT");
    public static final ServiceGenre REMOTE_OBJECT = getOrCreateInstance(PREFIX + "REMOTE_OBJECT", "REMOTE_OBJECT");
    public static final ServiceGenre ESS = getOrCreateInstance(PREFIX + "ESS", "ESS");
    public static final ServiceGenre WTC_SERVICE = getOrCreateInstance(PREFIX + "WTC_SERVICE", "WTC_SERVICE");
    public static final ServiceGenre WEB_APP = getOrCreateInstance(PREFIX + "WEB_APP", "WEB_APP");
    public static final ServiceGenre JMS_RESOURCE = getOrCreateInstance(PREFIX + "JMS_RESOURCE", "JMS_RESOURCE");
    public static final ServiceGenre DATABASE = getOrCreateInstance(PREFIX + "DATABASE", "DATABASE");
    public static final ServiceGenre ENTERPRISE_BEAN = getOrCreateInstance(PREFIX + "ENTERPRISE_BEAN", "ENTERPRISE_BEAN");
    public static final ServiceGenre MESSAGE_LISTENER = getOrCreateInstance(PREFIX + "MESSAGE_LISTENER", "MESSAGE_LISTENER");
    public static final ServiceGenre MESSAGING = getOrCreateInstance(PREFIX + "MESSAGING", "MESSAGING");

    private ServiceGenre(String genreId, String shortGenreId) {
        super(genreId, shortGenreId, GenreApplicableTo.SERVICE);
    }

    /** The genre of that full id, registered first when new. */
    public static ServiceGenre getOrCreateInstance(String genreId, String shortGenreId) {
        synchronized (registry) {
            ServiceGenre g = registry.get(genreId);
            if (g == null) {
                g = new ServiceGenre(genreId, shortGenreId);
                registry.put(genreId, g);
            }
            return g;
        }
    }
}
