// Stand-in for the UI framework's binding container of a page: the exceptions its bindings reported.
package oracle.adf.model.binding;

import java.util.ArrayList;
import java.util.List;

public class DCBindingContainer {
    private final List<Exception> exceptions = new ArrayList<Exception>();

    public void reportException(Exception exception) {
        exceptions.add(exception);
    }

    public List getExceptionsList() {
        return exceptions;
    }
}
