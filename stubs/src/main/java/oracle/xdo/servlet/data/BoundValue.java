// Stand-in for the report publisher's bound parameter value: holds the parameter name (read by field name) and its list of values.
package oracle.xdo.servlet.data;

import oracle.xdo.servlet.ReportContext;
import oracle.xdo.servlet.ReportRequest;
import oracle.xdo.servlet.data.server.ValueSet;

public class BoundValue {
    private final String m_paramName;
    private final String[] listOfValues;

    public BoundValue(String paramName, String[] listOfValues) {
        this.m_paramName = paramName;
        this.listOfValues = listOfValues;
    }

    /** The parameter's list of values; an empty list has nothing to offer. */
    public ValueSet getListOfValue(ReportRequest request, ReportContext context) throws DataException {
        if (listOfValues.length == 0) {
            throw new DataException("no values in the list of values of " + m_paramName);
        }
        return new ValueSet(listOfValues);
    }

    /** The values the request gives the parameter. */
    public ValueSet getParameter(ReportRequest request, ReportContext context) {
        return new ValueSet(request.getParameterValues(m_paramName));
    }
}
