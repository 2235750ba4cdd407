// Stand-in for the AOP framework's invocation base: holds the advisor and the metadata it is given, by group and attribute.
package org.jboss.aop.joinpoint;

import java.util.HashMap;
import java.util.Map;

public class InvocationBase implements Invocation {
    private final Object advisor;
    private final Map<String, Object> metaData = new HashMap<String, Object>();

    public InvocationBase(Object advisor) {
        this.advisor = advisor;
    }

    public Object getAdvisor() {
        return advisor;
    }

    public Object getMetaData(Object group, Object attr) {
        return metaData.get(group + "/" + attr);
    }

    public void addMetaData(Object group, Object attr, Object value) {
        metaData.put(group + "/" + attr, value);
    }
}
