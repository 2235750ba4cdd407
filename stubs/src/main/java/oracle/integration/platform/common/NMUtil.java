// Stand-in for the SOA platform's message property helper: the property name sets the project extends by field name.
package oracle.integration.platform.common;

import java.util.HashSet;
import java.util.Set;

public class NMUtil {
    private static final Set<String> transPropertyList = new HashSet<String>();
    private static final Set<String> callbackPropertyList = new HashSet<String>();
    private static final Set<String> sensitivePropertyList = new HashSet<String>();

    public static Set<String> getProperties() {
        return transPropertyList;
    }
}
