package com.raldevik.nanoagent.jaxrs.weblogic.wldf.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.ws.rs.GET;
import javax.ws.rs.Path;

import org.junit.Test;

import com.raldevik.nanoagent.jaxrs.weblogic.bootstrap.JaxrsMethodInfo;

/** Names of a resource's operations: a resource method by its HTTP method, a sub-resource locator as such. */
public class JaxrsOperationTest {

    @GET
    @Path("{id}")
    public String get(int id) {
        return null;
    }

    @Path("{id}/items")
    public Object items(int id) {
        return null;
    }

    private static String name(Method method) {
        return JaxrsMethodInfo.buildOperationName(method, JaxrsOperation.getHTTPMethod(method), false);
    }

    @Test
    public void locatorIsASubOperationNamedLocatorAndAResourceMethodByItsHttpMethod() throws Exception {
        Method items = getClass().getMethod("items", int.class);
        Method get = getClass().getMethod("get", int.class);
        assertEquals("items_LOCATOR", name(items));
        assertTrue(JaxrsOperation.isSubOperation(items) && JaxrsOperation.isOperation(items));
        assertEquals("get_GET", name(get));
        assertFalse(JaxrsOperation.isSubOperation(get));
        assertFalse(JaxrsOperation.isOperation(getClass().getMethod("toString")));
    }
}
