// Stand-in for the report publisher's bound parameter value: holds the parameter name (read by field name).
package oracle.xdo.servlet.data;

public class BoundValue {
    private final String m_paramName;

    public BoundValue(String paramName) {
        this.m_paramName = paramName;
    }
}
