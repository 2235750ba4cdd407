// Stand-in for the application server's admin service factory: holds the admin service the server gives it.
package com.ibm.websphere.management;

public class AdminServiceFactory {
    private static AdminService adminService;

    public static AdminService getAdminService() {
        return adminService;
    }

    public static void setAdminService(AdminService service) {
        adminService = service;
    }
}
