package com.raldevik.nanoagent.bpel.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bpel.bootstrap.BpelCommonInfo;
import com.raldevik.nanoagent.bpel.bootstrap.BpelInvocationInfo;
import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** The process a callback reaches: named by its path, it keeps its caller with the instance, none on the thread. */
public class BpelCallBackProcessHandlerTest {

    /** An info whose lifetime properties are a map, as the instance's root scope holds them. */
    private static class Instance extends BpelInvocationInfo {
        final Map<String, Object> lifetime = new HashMap<String, Object>();

        Instance() {
            super("handleCallback", null, null, "CLIENT_SERVER");
        }

        public int getType() {
            return -1;
        }

        public void saveLifetimeProp(String name, Object value) {
            lifetime.put(name, value);
        }

        public Object loadLifetimeProp(String name) {
            return lifetime.get(name);
        }

        public void removeLifetimeProp(String name) {
            lifetime.remove(name);
        }
    }

    private static CallerDependencyInfo caller(String serviceName) {
        return new CallerDependencyInfo("id-" + serviceName, "shipped", "", serviceName, "urn:example", "http://h/"
                + serviceName, "HTTP", "SOAP", 1L, "m", "urn:com.raldevik.servicegenres:SOA_BPEL", null, null, null,
                null, null);
    }

    @Test
    public void theProcessIsNamedByTheSegmentBeforeItsRevision() {
        InvocationInfo info = new Instance();
        info.put(BpelCommonInfo.PROP_PARTNER_BASEURL, "http://localhost:8080/bpel/default/Orders/1.0");
        assertEquals("Orders", new BpelCallBackProcessHandler().getServiceName(info));
    }

    @Test
    public void theProcessKeepsItsCallerAndLeavesNoneOnTheThread() throws Throwable {
        BpelCallBackProcessHandler handler = new BpelCallBackProcessHandler();
        Instance info = new Instance();
        handler.setCaller(caller("ShipperCallback"));
        handler.setCaller(caller("Orders"));
        info.put("CALLER_SET", Boolean.TRUE);
        handler.requestHandled(info);
        assertEquals("Orders", CallerDependencyInfo.rehydrate((String) info.lifetime.get("__btm_caller"), null)
                .getServiceName());
        assertNull(handler.getCaller());
    }
}
