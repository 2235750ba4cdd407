// Stand-in for the report publisher's data set parameter handler: reads and writes the parameter map it is given.
package oracle.xdo.dataengine.datasource;

import java.util.Map;

import oracle.xdo.XDOException;

public class ParameterHandlerImpl {
    private final Map<String, Object> parameters;

    public ParameterHandlerImpl(Map<String, Object> parameters) {
        this.parameters = parameters;
    }

    public Object getParameter(String name) throws XDOException {
        return parameters.get(name);
    }

    public void setParameter(String name, Object value) {
        parameters.put(name, value);
    }
}
