// Stand-in for the job scheduler's request parameters: holds the values set on it by name.
package oracle.as.scheduler;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParameters {
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public void setValue(String name, Object value) {
        values.put(name, value);
    }

    public Collection<String> getNames() {
        return values.keySet();
    }

    public Object getValue(String name) {
        return values.get(name);
    }
}
