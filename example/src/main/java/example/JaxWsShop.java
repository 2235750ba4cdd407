package example;

import javax.jws.Oneway;
import javax.jws.WebParam;
import javax.jws.WebService;

/** The price service of the JAX-WS jobs: Shop.price as the service ShopService of namespace urn:shop. */
@WebService(name = "Shop", targetNamespace = "urn:shop")
public interface JaxWsShop {

    int price(@WebParam(name = "item") String item, @WebParam(name = "count") int count);

    /** An order the service takes without an answer: it prices the order and prints it. */
    @Oneway
    void order(@WebParam(name = "item") String item, @WebParam(name = "count") int count);

    /** The service's implementation. */
    @WebService(serviceName = "ShopService", portName = "ShopPort", targetNamespace = "urn:shop",
            endpointInterface = "example.JaxWsShop")
    class Impl implements JaxWsShop {
        public int price(String item, int count) {
            return new Shop().price(item, count);
        }

        public void order(String item, int count) {
            System.out.println("order taken: " + count + " " + item + " for " + price(item, count));
        }
    }
}
