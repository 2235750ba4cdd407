package com.raldevik.nanoagent.jaxrs.weblogic.wldf.utils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

import javax.ws.rs.HttpMethod;
import javax.ws.rs.Path;

/**
 * Reads the JAX-RS role of a resource class method from its annotations: a resource method carries
 * an HTTP method designator (an annotation marked with @HttpMethod, such as @GET), and a
 * sub-resource locator carries @Path without one.
 */
public class JaxrsOperation
{
    /** The suffix of a sub-resource locator's operation name, which no designator gives. */
    public static final String LOCATOR = "LOCATOR";

    /**
     * Returns the HTTP method of the method's designator, LOCATOR for a sub-resource locator, or
     * null when it is neither.
     */
    public static String getHTTPMethod(Method method)
    {
        String designated = designator(method);
        return designated == null && method.isAnnotationPresent(Path.class) ? LOCATOR : designated;
    }

    private static String designator(Method method)
    {
        for (Annotation annotation : method.getAnnotations())
        {
            HttpMethod httpMethod = annotation.annotationType().getAnnotation(HttpMethod.class);
            if (httpMethod != null)
            {
                return httpMethod.value();
            }
        }
        return null;
    }

    /**
     * A sub-resource locator: requests go on to the resource it returns, so their paths extend past
     * its template.
     */
    public static boolean isSubOperation(Method method)
    {
        return designator(method) == null && method.isAnnotationPresent(Path.class);
    }

    /**
     * Resource methods and sub-resource locators, the methods a request can be reported for.
     */
    public static boolean isOperation(Method method)
    {
        return getHTTPMethod(method) != null || method.isAnnotationPresent(Path.class);
    }
}
