// Stand-in for the report publisher's list-of-values set: holds its values.
package oracle.xdo.servlet.data.server;

public class ValueSet {
    private final String[] values;

    public ValueSet(String[] values) {
        this.values = values;
    }
}
