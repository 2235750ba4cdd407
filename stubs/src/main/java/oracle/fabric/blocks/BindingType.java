// Stand-in for the SOA fabric's binding type: holds its type and mode.
package oracle.fabric.blocks;

public class BindingType {
    private final String type;
    private final String mode;

    public BindingType(String type, String mode) {
        this.type = type;
        this.mode = mode;
    }

    public String getType() {
        return type;
    }

    public String getMode() {
        return mode;
    }
}
