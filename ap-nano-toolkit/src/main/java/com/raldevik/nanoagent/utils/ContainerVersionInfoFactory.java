package com.raldevik.nanoagent.utils;

/**
 * Returns the appropriate version info instance for the container
 *
 */
public final class ContainerVersionInfoFactory {

    private ContainerVersionInfoFactory() {
    }

    private static final String WAS_INSTALL_ROOT = "was.install.root";
    private static final String WAS_IMPL_NAME =
	"com.raldevik.nanoagent.container.websphere.WasContainerVersionInfo";

    private static IContainerVersionInfo instance = null;

    /**
     * Returns the appropriate info instance for the container
     */
    static public synchronized IContainerVersionInfo getInstance() {
        // The choice is made once and cached for the JVM's lifetime, under the class lock.
        if (null == instance) {
            String className = UnknownContainerVersionInfo.class.getName();
            try {
                // The WebSphere class is loaded by name, so it only needs to be present when this
                // property is set.
                if (null != System.getProperty(WAS_INSTALL_ROOT)) {
                    className = WAS_IMPL_NAME;
                    Class clazz = Class.forName(className);
                    instance = (IContainerVersionInfo) clazz.newInstance();
                } else {
                    instance = new UnknownContainerVersionInfo();
                }

            } catch (Exception e) {
                // if anything goes wrong, return the Unknown instance
                instance = new UnknownContainerVersionInfo();
            }
        }
        return instance;
    }

}
