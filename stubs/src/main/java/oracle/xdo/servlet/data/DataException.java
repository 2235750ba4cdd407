// Stand-in for the report publisher's data failure.
package oracle.xdo.servlet.data;

public class DataException extends Exception {
    public DataException(String message) {
        super(message);
    }
}
