// Stand-in for the SOA platform's direct binding reference component: a reference target.
package oracle.integration.platform.blocks.direct;

import oracle.fabric.blocks.BindingType;
import oracle.fabric.blocks.ReferenceTarget;

public class DirectExternalBindingComponent extends ReferenceTarget {
    public DirectExternalBindingComponent(BindingType bindingType) {
        super(bindingType);
    }
}
