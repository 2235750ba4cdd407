// Stand-in for the application server's work context: a value carried with a request.
package weblogic.workarea;

public interface WorkContext {
}
