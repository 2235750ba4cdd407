// Stand-in for the report publisher's bind parameter: holds its name and value.
package oracle.xdo.dataengine.datasource;

public class InParam {
    private String name;
    private String value;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
