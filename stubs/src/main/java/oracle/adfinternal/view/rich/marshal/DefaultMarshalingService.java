// Stand-in for the UI framework's marshaling service: gives back the value the host marshaled to a text.
package oracle.adfinternal.view.rich.marshal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DefaultMarshalingService {
    private static final Map<String, Object> VALUES = new ConcurrentHashMap<String, Object>();

    public static void marshalValue(String text, Object value) {
        VALUES.put(text, value);
    }

    public static Object unmarshalValue(String text) {
        return VALUES.get(text);
    }
}
