// Stand-in for the SOA platform's outbound web service component: a binding component.
package oracle.integration.platform.blocks.soap;

import oracle.fabric.blocks.BindingComponent;
import oracle.fabric.blocks.BindingType;

public class WebServiceExternalBindingComponent extends BindingComponent {
    public WebServiceExternalBindingComponent(BindingType bindingType) {
        super(bindingType);
    }
}
