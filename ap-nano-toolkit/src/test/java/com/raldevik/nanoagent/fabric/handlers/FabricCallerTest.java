package com.raldevik.nanoagent.fabric.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;
import com.raldevik.nanoagent.fabric.bootstrap.FabricCommonInfo;

import java.util.HashMap;

import oracle.fabric.common.NormalizedMessage;

import org.junit.Test;

/** How the caller of a fabric call reaches the next component: on the thread and in the message. */
public class FabricCallerTest {

    private static final CallerDependencyInfo CALLER = new CallerDependencyInfo("i-1", "order", "urn:shop",
            "OrderService", "urn:shop", "http://localhost:8080/OrderService", "HTTP", "SOAP", 1L, null,
            "urn:com.raldevik.servicegenres:SOA_WS", null, null, null, null, null);

    private static InvocationInfo call(NormalizedMessage request, boolean callback) {
        InvocationInfo info = new InvocationInfo(null, null, null, null, "CLIENT_SERVER");
        info.put(FabricCommonInfo.COMMON.requestMessage, request);
        info.put(FabricCommonInfo.WIRE.callback, callback);
        return info;
    }

    @Test
    public void callerSetForACallTravelsInItsMessageToTheNextComponent() {
        NormalizedMessage message = new NormalizedMessage(0, new HashMap<String, Object>());
        WSAReferenceTargetHandler reference = new WSAReferenceTargetHandler();
        InvocationInfo out = call(message, false);
        reference.setCDI(CALLER, out);
        assertSame(CALLER, reference.getCDI(out));
        reference.removeTheCaller();

        DirectBindingServiceTargetHandler next = new DirectBindingServiceTargetHandler();
        String carried = next.getCarriedCDI(call(message, false));
        assertEquals("i-1", CallerDependencyInfo.rehydrate(carried, null).getInteractionId());
        assertEquals("OrderService", CallerDependencyInfo.rehydrate(carried, null).getServiceName());
        // a callback reads the callback property, which this call did not set
        assertNull(next.getCarriedCDI(call(message, true)));
    }

    @Test
    public void adapterMessageCarriesTheCallerInItsHeader() {
        JCAServiceTargetHandler handler = new JCAServiceTargetHandler.Inner();
        InvocationInfo info = call(new NormalizedMessage(0, new HashMap<String, Object>()), false);
        info.put(com.raldevik.nanoagent.fabric.bootstrap.JCAServiceTargetInfo.INNER.callerCdiString,
                CALLER.dehydrate(CALLER.getGenreId()));
        assertEquals("i-1", CallerDependencyInfo.rehydrate(handler.getCarriedCDI(info), null).getInteractionId());
    }
}
