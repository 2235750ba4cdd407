// Stand-in for the SOA fabric's service target: a binding component.
package oracle.fabric.blocks;

public class ServiceTarget extends BindingComponent {
    public ServiceTarget(BindingType bindingType) {
        super(bindingType);
    }
}
