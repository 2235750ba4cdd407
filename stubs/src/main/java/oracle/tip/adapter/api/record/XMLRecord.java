// Stand-in for the adapter framework's XML record: a connector record holding its header properties.
package oracle.tip.adapter.api.record;

import java.util.Map;

import javax.resource.cci.Record;

public class XMLRecord implements Record {
    private final Map<String, Object> headerProperties;
    private String recordName;
    private String recordShortDescription;

    public XMLRecord(Map<String, Object> headerProperties) {
        this.headerProperties = headerProperties;
    }

    public Map<String, Object> getHeaderProperties() {
        return headerProperties;
    }

    public String getRecordName() {
        return recordName;
    }

    public void setRecordName(String name) {
        recordName = name;
    }

    public String getRecordShortDescription() {
        return recordShortDescription;
    }

    public void setRecordShortDescription(String description) {
        recordShortDescription = description;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
