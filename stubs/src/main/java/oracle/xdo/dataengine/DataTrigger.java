// Stand-in for the report publisher's data trigger: holds its fire type (0 before, 1 after); firing it succeeds.
package oracle.xdo.dataengine;

public class DataTrigger {
    private final int type;

    public DataTrigger(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public boolean execute(DataContext context) {
        return true;
    }
}
