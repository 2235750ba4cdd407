package example;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * The web-service jobs: the price service of JaxWsShop on CXF (JaxWsCxf), on the JAX-WS RI
 * (JaxWsRi) and in handler chains the example runs as WebSphere's would (JaxWsWas), each with its
 * client called from an observed Java call; with oneway, the service's one-way order on CXF; with
 * xml, the price as XML payloads on the HTTP binding (JaxWsXml); and a one-way JAX-RPC request on
 * Axis 1.4 after whose dispatch the server's action releases the caller the request set (JaxWsRpc).
 * <pre>
 *   jaxws-cxf &lt;item&gt; &lt;count&gt; [oneway]
 *   jaxws-wls | jaxws-was &lt;item&gt; &lt;count&gt; [xml]
 *   jaxrpc-post wls|jboss [&lt;item&gt; &lt;count&gt;]
 * </pre>
 */
public class JaxWs {

    static final List<String> JOBS = Arrays.asList("jaxws-cxf", "jaxws-wls", "jaxws-was", "jaxrpc-post");

    static final String ACTIONS = "com.raldevik.nanoagent.";
    static final QName SERVICE = new QName("urn:shop", "ShopService");
    /** Where the example plays the server that has no transport of its own. */
    static final String URL = "http://localhost:8080/shop/ShopService";

    /** The client the observed call uses. */
    private final JaxWsShop shop;

    JaxWs(JaxWsShop shop) {
        this.shop = shop;
    }

    static void run(String job, String[] input) throws Throwable {
        if ("jaxrpc-post".equals(job)) {
            JaxWsRpc.run(input[0], input.length > 1 ? input[1] : "apple", input.length > 2 ? input[2] : "3");
            return;
        }
        JaxWsShop client;
        if ("jaxws-cxf".equals(job)) {
            client = JaxWsCxf.client();
        } else if ("jaxws-wls".equals(job)) {
            client = JaxWsRi.client(variant(input, "xml"));
        } else {
            client = JaxWsWas.client(variant(input, "xml"));
        }
        Method call = JaxWs.class.getMethod(variant(input, "oneway") ? "order" : "price", String.class, int.class);
        Example.invoke(new JaxWs(client), call, new Object[] {input[0], Integer.valueOf(input[1])});
        // endpoint discovery fetches the WSDL on a thread of its own
        Thread.sleep(1000);
    }

    private static boolean variant(String[] input, String name) {
        return input.length > 2 && name.equals(input[2]);
    }

    /** The observed Java call: the client's call of the service. */
    public int price(String item, int count) {
        return shop.price(item, count);
    }

    /** The observed Java call of the one-way operation. */
    public void order(String item, int count) {
        shop.order(item, count);
    }
}
