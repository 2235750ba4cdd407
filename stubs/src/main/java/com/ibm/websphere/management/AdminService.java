// Stand-in for the application server's admin service: the node and cell it runs in.
package com.ibm.websphere.management;

public class AdminService {
    private final String nodeName;
    private final String cellName;

    public AdminService(String nodeName, String cellName) {
        this.nodeName = nodeName;
        this.cellName = cellName;
    }

    public String getNodeName() {
        return nodeName;
    }

    public String getCellName() {
        return cellName;
    }
}
