// Stand-in for the application server's TP-monitor connector service: holds the remote domains it is given, by domain id.
package weblogic.wtc.gwt;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class WTCService {
    private static WTCService service;
    private final Map<String, TDMRemoteTDomain> remoteTDomains = Collections.synchronizedMap(new HashMap<String, TDMRemoteTDomain>());

    public static WTCService getWTCService() {
        return service;
    }

    public static void setWTCService(WTCService wtcService) {
        service = wtcService;
    }

    public void addRemoteTDomain(String domainId, TDMRemoteTDomain domain) {
        remoteTDomains.put(domainId, domain);
    }

    public TDMRemoteTDomain getRemoteTDomain(String domainId) {
        return remoteTDomains.get(domainId);
    }
}
