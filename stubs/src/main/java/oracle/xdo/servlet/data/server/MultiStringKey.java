// Stand-in for the report publisher's data cache key: holds its key parts, which the project reads by field name.
package oracle.xdo.servlet.data.server;

import java.io.Serializable;

public class MultiStringKey implements Serializable {
    private final String[] m_keys;

    public MultiStringKey(String[] keys) {
        this.m_keys = keys;
    }
}
