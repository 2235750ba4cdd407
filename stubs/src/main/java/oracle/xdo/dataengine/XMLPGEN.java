// Stand-in for the report publisher's data generator: holds its data context.
package oracle.xdo.dataengine;

public class XMLPGEN {
    private final DataContext dataContext;

    public XMLPGEN(DataContext dataContext) {
        this.dataContext = dataContext;
    }

    public DataContext getDataContext() {
        return dataContext;
    }
}
