package com.raldevik.nanoagent.jaxrpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;
import com.raldevik.nanoagent.jaxrpc.jboss.handlers.JBossPostProcess;
import com.raldevik.nanoagent.jaxrpc.weblogic.handlers.WlsPostProcess;
import com.raldevik.nanoagent.messaging.messages.IRequestMessage;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.wsdl.OperationType;

import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.apache.axis.description.OperationDesc;
import org.junit.Test;

/** The one-way clean-up after a JAX-RPC dispatch, and what the handler reads from the JAX-RPC context. */
public class PostProcessHandlerTest {

    private static final String REQUEST = "<e:Envelope xmlns:e=\"http://schemas.xmlsoap.org/soap/envelope/\"><e:Body>"
            + "<ns:price xmlns:ns=\"urn:shop\"><item>apple</item></ns:price></e:Body></e:Envelope>";

    private static CallerDependencyInfo caller() {
        return new CallerDependencyInfo("i-1", "price", "urn:shop", "ShopService", "urn:shop", "local://shop", "HTTP",
                "SOAP", 0L, "m-1", "JAXRPC", null, null, null, null, null);
    }

    private static InvocationInfo afterDispatch(MessageContext context) {
        InvocationInfo info = new InvocationInfo(null, null, null, null, null);
        info.put("MessageContext", context);
        return info;
    }

    /** A request message sent to the path. */
    static IRequestMessage requestTo(final String path) {
        return (IRequestMessage) Proxy.newProxyInstance(IRequestMessage.class.getClassLoader(),
                new Class<?>[] {IRequestMessage.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return "getRequestPath".equals(method.getName()) ? path : null;
                    }
                });
    }

    @Test
    public void oneWayCleanUpReleasesTheCallerTheRequestSet() {
        WlsPostProcess handler = new WlsPostProcess();
        handler.setCaller(caller());
        MessageContext context = new MessageContext(null);
        context.setProperty("CALLER_SET", Boolean.TRUE);

        handler.handleResponse(afterDispatch(context), null);

        assertNull(context.getProperty("CALLER_SET"));
        assertNull(handler.getCaller());
    }

    @Test
    public void withoutPendingCleanUpTheCallerStays() {
        JBossPostProcess handler = new JBossPostProcess();
        CallerDependencyInfo caller = caller();
        handler.setCaller(caller);

        handler.handleResponse(afterDispatch(new MessageContext(null)), null);

        assertSame(caller, handler.removeCaller());
    }

    @Test
    public void requestIsReadFromTheContextAndOneWayFromTheOperation() throws Exception {
        MessageContext context = new MessageContext(null);
        context.setRequestMessage(new Message(REQUEST));
        context.setProperty(javax.xml.rpc.Stub.ENDPOINT_ADDRESS_PROPERTY, "http://host:8080/shop/ShopService");
        OperationDesc operation = new OperationDesc();
        context.setOperation(operation);
        assertFalse(new PostProcessHandler.JaxRpcMessageContext(context).isOneway());

        operation.setMep(OperationType.ONE_WAY);
        PostProcessHandler.JaxRpcMessageContext read = new PostProcessHandler.JaxRpcMessageContext(context);
        assertTrue(read.isOneway());
        assertEquals("ShopService", read.getServiceName());
        assertEquals("price", read.getOperationName());
        assertEquals("urn:shop", read.getServiceNamespace());
        assertEquals("http://host:8080/shop/ShopService?WSDL",
                new WlsPostProcess().getWsdlURL(requestTo("http://host:8080/shop/ShopService"), context));
    }
}
