// Stand-in for the SOA fabric's binding component: holds its binding type.
package oracle.fabric.blocks;

public class BindingComponent {
    private final BindingType bindingType;

    public BindingComponent(BindingType bindingType) {
        this.bindingType = bindingType;
    }

    public BindingType getBindingType() {
        return bindingType;
    }
}
