package example;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.om.OMNamespace;

/** The price service of the web-service jobs on Axis2: the example's Shop behind XML in and out, in namespace urn:shop. */
public class WebServicesShop {

    static final String NS = "urn:shop";

    public OMElement price(OMElement request) {
        String item = request.getFirstChildWithName(new QName(NS, "item")).getText();
        int count = Integer.parseInt(request.getFirstChildWithName(new QName(NS, "count")).getText());
        OMElement response = element("priceResponse", null);
        element("return", response).setText(String.valueOf(new Shop().price(item, count)));
        return response;
    }

    /** The request of the client: price(item, count). */
    static OMElement request(String item, int count) {
        OMElement request = element("price", null);
        element("item", request).setText(item);
        element("count", request).setText(String.valueOf(count));
        return request;
    }

    private static OMElement element(String name, OMElement parent) {
        OMFactory factory = OMAbstractFactory.getOMFactory();
        OMNamespace ns = factory.createOMNamespace(NS, "ns");
        return parent == null ? factory.createOMElement(name, ns) : factory.createOMElement(name, ns, parent);
    }
}
