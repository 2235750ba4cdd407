package oracle.apm;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry in which DataProvider implementations register themselves by name.
 *
 */

public class DataProviderRegistry {

    private static Map<String, Object> dataProviderMap = new HashMap<String, Object>();

    public static synchronized void put(String providerName, Object dp) {
        // A later put under the same name replaces the earlier provider.
        dataProviderMap.put(providerName, dp);
    }

    public static synchronized Map<String, Object> get() {
       // Returns a snapshot copy of the map, not the map itself.
       return new HashMap<String, Object>(dataProviderMap);
    }
}
