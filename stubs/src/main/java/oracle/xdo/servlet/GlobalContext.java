// Stand-in for the report publisher's global context: holds the data set cache.
package oracle.xdo.servlet;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GlobalContext {
    private static final Map<Serializable, Object> dataSetCache = new ConcurrentHashMap<Serializable, Object>();

    public static Map<Serializable, Object> getDataSetCache() {
        return dataSetCache;
    }
}
