// Stand-in for the report publisher's failure.
package oracle.xdo;

public class XDOException extends Exception {
    public XDOException(String message) {
        super(message);
    }
}
