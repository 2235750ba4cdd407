// Stand-in for the SOA platform's outbound web service component: a reference target.
package oracle.integration.platform.blocks.soap;

import oracle.fabric.blocks.ReferenceTarget;
import oracle.fabric.blocks.BindingType;

public class WebServiceExternalBindingComponent extends ReferenceTarget {
    public WebServiceExternalBindingComponent(BindingType bindingType) {
        super(bindingType);
    }
}
