// Stand-in for the report publisher's flexfield: holds its name.
package oracle.xdo.dataengine;

public class FlexField {
    private final String name;

    public FlexField(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
