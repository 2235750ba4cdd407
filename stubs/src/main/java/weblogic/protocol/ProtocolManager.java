// Stand-in for the application server's protocol registry: holds the protocols it is given, by index.
package weblogic.protocol;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProtocolManager {
    private static final Map<Integer, Protocol> PROTOCOLS = new ConcurrentHashMap<Integer, Protocol>();

    public static void registerProtocol(int index, Protocol protocol) {
        PROTOCOLS.put(index, protocol);
    }

    public static Protocol getProtocolByIndex(int index) {
        return PROTOCOLS.get(index);
    }
}
