// Stand-in for the report publisher's report context: holds the report path, data model, parameters and value sets.
package oracle.xdo.servlet;

import java.util.Hashtable;
import java.util.Map;

import oracle.xdo.XDOException;

public class ReportContext {
    private final String reportAbsPath;
    private final String dataModelURL;
    private final Map<String, ParameterDefinition> parameterDefinitions;
    private final Hashtable<String, Object> m_valueSets;

    public ReportContext(String reportAbsPath, String dataModelURL,
            Map<String, ParameterDefinition> parameterDefinitions, Hashtable<String, Object> valueSets) {
        this.reportAbsPath = reportAbsPath;
        this.dataModelURL = dataModelURL;
        this.parameterDefinitions = parameterDefinitions;
        this.m_valueSets = valueSets;
    }

    public String getReportAbsPath() {
        return reportAbsPath;
    }

    public String getDataModelURL() {
        return dataModelURL;
    }

    public ParameterDefinition getParameterDefinition(String name) {
        return parameterDefinitions.get(name);
    }

    public void generateReportData(ReportRequest request) throws XDOException {
        if (!reportAbsPath.endsWith(".xdo") && !reportAbsPath.endsWith(".xdm")) {
            throw new XDOException("neither a report nor a data model: " + reportAbsPath);
        }
    }

    /** A schedule trigger of the report fires. */
    public boolean executeScheduleTrigger(String triggerName, String jobName) {
        return true;
    }
}
