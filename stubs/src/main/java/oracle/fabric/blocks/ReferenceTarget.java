// Stand-in for the SOA fabric's reference target: a binding component.
package oracle.fabric.blocks;

public class ReferenceTarget extends BindingComponent {
    public ReferenceTarget(BindingType bindingType) {
        super(bindingType);
    }
}
