// Stand-in for the diagnostics service's execution context: holds its ECID, RID and global values.
package oracle.dms.context;

import java.util.Map;
import java.util.HashMap;

public class ExecutionContext {
    private final String ecid;
    private final String rid;
    private final Map<String, String> globalValues = new HashMap<String, String>();

    public ExecutionContext(String ecid, String rid) {
        this.ecid = ecid;
        this.rid = rid;
    }

    public String getECID() {
        return ecid;
    }

    public String getRIDasString() {
        return rid;
    }

    public void setGlobalValue(String name, String value) {
        globalValues.put(name, value);
    }

    public String getGlobalValue(String name) {
        return globalValues.get(name);
    }
}
