// Stand-in for the application server's web application context: holds the servlets' class loader.
package weblogic.servlet.internal;

public class WebAppServletContext {
    private final ClassLoader servletClassLoader;

    public WebAppServletContext(ClassLoader servletClassLoader) {
        this.servletClassLoader = servletClassLoader;
    }

    public ClassLoader getServletClassLoader() {
        return servletClassLoader;
    }
}
