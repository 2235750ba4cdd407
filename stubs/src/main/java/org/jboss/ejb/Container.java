// Stand-in for the JBoss EJB 2 container: holds the bean's local and remote interfaces and its metadata.
package org.jboss.ejb;

import org.jboss.metadata.BeanMetaData;

public class Container {
    private final Class localClass;
    private final Class remoteClass;
    private final BeanMetaData beanMetaData;

    public Container(Class localClass, Class remoteClass, BeanMetaData beanMetaData) {
        this.localClass = localClass;
        this.remoteClass = remoteClass;
        this.beanMetaData = beanMetaData;
    }

    public Class getLocalClass() {
        return localClass;
    }

    public Class getRemoteClass() {
        return remoteClass;
    }

    public BeanMetaData getBeanMetaData() {
        return beanMetaData;
    }
}
