// Stand-in for the application server's work-context factory.
package weblogic.workarea;

import java.io.Serializable;

public class PrimitiveContextFactory {
    public static WorkContext create(Serializable value) {
        return new SerializableWorkContext(value);
    }
}
