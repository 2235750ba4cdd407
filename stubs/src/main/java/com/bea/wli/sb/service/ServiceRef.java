// Stand-in for the service bus service reference: holds the service's full name.
package com.bea.wli.sb.service;

public class ServiceRef {
    private final String fullName;

    public ServiceRef(String fullName) {
        this.fullName = fullName;
    }

    public String getFullName() {
        return fullName;
    }
}
