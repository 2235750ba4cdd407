// Stand-in for the report publisher's report processor: generates a report's data, then lays it out with its template.
package oracle.xdo.servlet;

import com.sun.java.xml.ns.jdbc.Properties;

import oracle.xdo.XDOException;

public class ReportProcessor {
    public String process(ReportRequest request, ReportContext context) throws XDOException {
        context.generateReportData(request);
        return transform(context.getReportAbsPath(), context.getDataModelURL(), context, new Properties(), new LayoutTemplate());
    }

    public String transform(String reportPath, String dataModelPath, ReportContext context, Properties properties,
            LayoutTemplate template) {
        return reportPath + " laid out";
    }
}
