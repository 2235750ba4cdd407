// Stand-in for the SOA fabric's business event: holds its name, content and properties.
package oracle.fabric.common;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;

public class BusinessEvent {
    private final QName eventName;
    private final Element content;
    private final Map<String, Object> properties = new HashMap<String, Object>();

    public BusinessEvent(QName eventName, Element content) {
        this.eventName = eventName;
        this.content = content;
    }

    public QName getEventName() {
        return eventName;
    }

    public Element getContent() {
        return content;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }
}
