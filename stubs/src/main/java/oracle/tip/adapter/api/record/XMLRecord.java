// Stand-in for the adapter framework's XML record: holds its header properties.
package oracle.tip.adapter.api.record;

import java.util.Map;

public class XMLRecord {
    private final Map<String, Object> headerProperties;

    public XMLRecord(Map<String, Object> headerProperties) {
        this.headerProperties = headerProperties;
    }

    public Map<String, Object> getHeaderProperties() {
        return headerProperties;
    }
}
