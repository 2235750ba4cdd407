// Stand-in for the application server's work-context map, found in JNDI under java:comp/WorkContextMap.
package weblogic.workarea;

public interface WorkContextMap {
    WorkContext get(String key);

    WorkContext put(String key, WorkContext context, int propagationMode);

    WorkContext remove(String key);
}
