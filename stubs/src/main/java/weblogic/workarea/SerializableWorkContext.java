// Stand-in for the application server's serializable work context: holds the value it is given.
package weblogic.workarea;

import java.io.Serializable;

public class SerializableWorkContext implements WorkContext {
    private final Serializable value;

    public SerializableWorkContext(Serializable value) {
        this.value = value;
    }

    public Serializable get() {
        return value;
    }
}
