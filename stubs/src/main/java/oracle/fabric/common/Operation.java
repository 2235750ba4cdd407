// Stand-in for the SOA fabric's operation: holds its name.
package oracle.fabric.common;

public class Operation {
    private final String name;

    public Operation(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
