// Stand-in for the application server's TP-monitor connector's inbound invocation: holds the service name and message.
package weblogic.wtc.jatmi;

public class InvokeInfo {
    private final String serviceName;
    private final tfmh serviceMessage;

    public InvokeInfo(String serviceName, tfmh serviceMessage) {
        this.serviceName = serviceName;
        this.serviceMessage = serviceMessage;
    }

    public String getServiceName() {
        return serviceName;
    }

    public tfmh getServiceMessage() {
        return serviceMessage;
    }
}
