// Stand-in for the EJB metadata's list of asynchronous methods.
package org.jboss.metadata.ejb.spec;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class AsyncMethodsMetaData extends ArrayList<Method> {
}
