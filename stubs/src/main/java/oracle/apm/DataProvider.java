// Stand-in for the host monitor's data provider contract: the host reads each registered provider's data.
package oracle.apm;

import java.util.Map;

public interface DataProvider {
    Map<Thread, Map<String, Object>> getData();

    String getProviderName();
}
