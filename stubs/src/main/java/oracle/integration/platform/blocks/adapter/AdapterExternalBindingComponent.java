// Stand-in for the SOA platform's adapter reference component: a reference target.
package oracle.integration.platform.blocks.adapter;

import oracle.fabric.blocks.BindingType;
import oracle.fabric.blocks.ReferenceTarget;

public class AdapterExternalBindingComponent extends ReferenceTarget {
    public AdapterExternalBindingComponent(BindingType bindingType) {
        super(bindingType);
    }
}
