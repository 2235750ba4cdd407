package example;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;

/** The shop's orders as a JAX-RS resource of the jaxrs job, with their items as a sub-resource; there is no order 0 and no item 0. */
@Path("orders")
public class ServletsOrders {

    @GET
    @Path("{id}")
    @Produces("text/plain")
    public String get(@PathParam("id") int id) {
        if (id == 0) {
            throw new WebApplicationException(404);
        }
        return "order " + id + ": apple";
    }

    @POST
    @Consumes("text/plain")
    @Produces("text/plain")
    public String place(String item) {
        return "order 8: " + item;
    }

    /** The sub-resource locator of an order's items. */
    @Path("{id}/items")
    public Items items(@PathParam("id") int id) {
        return new Items(id);
    }

    /** The items of an order. */
    public static class Items {
        private final int order;

        Items(int order) {
            this.order = order;
        }

        @GET
        @Path("{n}")
        @Produces("text/plain")
        public String item(@PathParam("n") int n) {
            if (n == 0) {
                throw new WebApplicationException(404);
            }
            return "order " + order + ", item " + n + ": apple";
        }
    }
}
