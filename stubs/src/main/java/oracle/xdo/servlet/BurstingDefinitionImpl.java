// Stand-in for the report publisher's bursting definition: holds the values the project reads, some by field name.
package oracle.xdo.servlet;

import java.util.Properties;

public class BurstingDefinitionImpl {
    private final String name;
    private final boolean burstingEnabled;
    private final boolean groupDataBySplitkey;
    private final String m_dataSourceRef;
    private final String m_sql;
    private final Properties m_properties;
    private final ReportContext m_reportContext;

    public BurstingDefinitionImpl(String name, boolean burstingEnabled, boolean groupDataBySplitkey,
            String dataSourceRef, String sql, Properties properties, ReportContext reportContext) {
        this.name = name;
        this.burstingEnabled = burstingEnabled;
        this.groupDataBySplitkey = groupDataBySplitkey;
        this.m_dataSourceRef = dataSourceRef;
        this.m_sql = sql;
        this.m_properties = properties;
        this.m_reportContext = reportContext;
    }

    public String getName() {
        return name;
    }

    public boolean isBurstingEnabled() {
        return burstingEnabled;
    }

    public boolean isGroupDataBySplitkey() {
        return groupDataBySplitkey;
    }

    /** The control XML of the bursting: its name, data source and query. */
    public String getBurstingControlXML() {
        return "<bursting name=\"" + name + "\" dataSource=\"" + m_dataSourceRef + "\">" + m_sql + "</bursting>";
    }
}
