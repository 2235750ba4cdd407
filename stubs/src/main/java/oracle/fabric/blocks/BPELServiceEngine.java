// Stand-in for the SOA fabric's service engine of the process engine: a service engine.
package oracle.fabric.blocks;

public class BPELServiceEngine extends ServiceEngine {
    public BPELServiceEngine(ImplementationType implementationType) {
        super(implementationType);
    }
}
