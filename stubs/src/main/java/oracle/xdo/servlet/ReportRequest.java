// Stand-in for the report publisher's report request: holds its parameter values and value sets.
package oracle.xdo.servlet;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

public class ReportRequest {
    private final Hashtable<String, String[]> parameters;
    private final Map<String, Object> m_valueSets;

    public ReportRequest(Hashtable<String, String[]> parameters, Map<String, Object> valueSets) {
        this.parameters = parameters;
        this.m_valueSets = valueSets;
    }

    public Enumeration<String> getParameterNames() {
        return parameters.keys();
    }

    public String[] getParameterValues(String name) {
        return parameters.get(name);
    }
}
