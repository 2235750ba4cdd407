// Stand-in for the SOA fabric's composite WSDL manager: holds the composite's definitions.
package oracle.fabric.common.wsdl;

import java.util.List;
import java.util.Map;

public class WSDLManager {
    private final Map<String, List> allDefinitions;

    public WSDLManager(Map<String, List> allDefinitions) {
        this.allDefinitions = allDefinitions;
    }

    public Map<String, List> getAllDefinitions() {
        return allDefinitions;
    }
}
