package com.raldevik.nanoagent.jaxrs.weblogic.bootstrap;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Operation names of JAX-RS resource methods: method and HTTP method, with the parameter types where overloaded. */
public class JaxrsMethodInfoTest {

    public String get(int id) {
        return null;
    }

    @Test
    public void operationIsMethodAndHttpMethodWithParameterTypesOnlyWhereOverloaded() throws Exception {
        assertEquals("get_GET", JaxrsMethodInfo.buildOperationName(getClass().getMethod("get", int.class), "GET", false));
        assertEquals("get_int_GET", JaxrsMethodInfo.buildOperationName(getClass().getMethod("get", int.class), "GET", true));
        assertEquals("toString_GET", JaxrsMethodInfo.buildOperationName(Object.class.getMethod("toString"), "GET", true));
    }
}
