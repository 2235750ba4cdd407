package com.raldevik.nanoagent.dataprovider.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Stack;

import oracle.apm.DataProvider;
import oracle.apm.DataProviderRegistry;

import org.junit.Test;

/** The in-flight requests the host's monitor reads from the provider registered as "BTM". */
public class DataProviderImplTest {

    @Test
    public void eachThreadReportsTheBottomEntryOfItsStackAndEntriesWithoutEcidAreSkipped() throws Exception {
        DataProviderImpl.instantiate();
        DataProvider provider = (DataProvider) DataProviderRegistry.get().get("BTM");
        Thread withEcid = new Thread("with-ecid");
        Thread withoutEcid = new Thread("without-ecid");
        Stack<CallerDependencyInfo> stack = new Stack<CallerDependencyInfo>();
        stack.push(info("ShopService", "price", "ecid-1", "0:1", 100, withEcid));
        stack.push(info("StockService", "count", "ecid-1", "0:1:1", 200, withEcid));
        DataProviderImpl.registerStack(stack);
        Stack<CallerDependencyInfo> anonymous = new Stack<CallerDependencyInfo>();
        anonymous.push(info("ShopService", "greet", null, null, 100, withoutEcid));
        DataProviderImpl.registerStack(anonymous);

        Map<Thread, Map<String, Object>> data = provider.getData();
        assertFalse(data.containsKey(withoutEcid));
        Map<String, Object> request = data.get(withEcid);
        assertEquals(" (JAVA) ShopService.price", request.get("REQUEST_NAME"));
        assertEquals("ecid-1", request.get("ECID"));
        assertEquals("0:1", request.get("RID"));
        assertEquals("100", request.get("REQ_START_TIME"));
        assertEquals("http://localhost:8080/JAVA/example.Shop", request.get("ENDPOINT_LOC"));
        // the provider holds the stacks weakly: they stay in use until here
        assertEquals(2, stack.size());
        assertEquals(1, anonymous.size());
    }

    private static CallerDependencyInfo info(String service, String operation, String ecid, String rid, long start,
            Thread thread) {
        CallerDependencyInfo info = new CallerDependencyInfo("i-" + operation, operation, null, service,
                "urn:com.raldevik.servicegenres:JAVA:example.Shop", "http://localhost:8080/JAVA/example.Shop",
                "RaldeVikObservedMessage", "SOAP", start, "server-1", "urn:com.raldevik.servicegenres:JAVA", ecid, rid, null,
                null, null);
        info.setPushedThread(new WeakReference<Thread>(thread));
        return info;
    }
}
