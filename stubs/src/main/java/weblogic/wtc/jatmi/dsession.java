// Stand-in for the application server's TP-monitor connector's domain session: holds its remote domain id and local domain name.
package weblogic.wtc.jatmi;

public class dsession {
    private final String remoteDomainId;
    private final String localDomainName;

    public dsession(String remoteDomainId, String localDomainName) {
        this.remoteDomainId = remoteDomainId;
        this.localDomainName = localDomainName;
    }

    public String getRemoteDomainId() {
        return remoteDomainId;
    }

    public String get_local_domain_name() {
        return localDomainName;
    }
}
