// Stand-in for the SOA fabric's service engine: holds its implementation type.
package oracle.fabric.blocks;

public class ServiceEngine {
    private final ImplementationType implementationType;

    public ServiceEngine(ImplementationType implementationType) {
        this.implementationType = implementationType;
    }

    public ImplementationType getImplementationType() {
        return implementationType;
    }
}
