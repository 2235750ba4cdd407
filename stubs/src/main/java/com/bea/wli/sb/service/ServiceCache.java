// Stand-in for the service bus service cache: holds the services put into it by reference.
package com.bea.wli.sb.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceCache {
    private static final ServiceCache INSTANCE = new ServiceCache();

    private final Map<ServiceRef, Service> services = new ConcurrentHashMap<ServiceRef, Service>();

    public static ServiceCache getInstance() {
        return INSTANCE;
    }

    public Service get(ServiceRef ref) {
        return services.get(ref);
    }

    public void put(Service service) {
        services.put(service.getRef(), service);
    }
}
