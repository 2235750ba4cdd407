/*
 * Interface for a data cache lookup by method name, parameters and key.
 */
package com.raldevik.nanoagent.bi.wldf;

import java.util.Map;

public interface BIPDataCache {

    void getCachedData(String methodName, Map params, String cacheKey);

}
