// Stand-in for the SOA fabric's service engine of the mediator engine: a service engine.
package oracle.fabric.blocks;

public class MediatorServiceEngine extends ServiceEngine {
    public MediatorServiceEngine(ImplementationType implementationType) {
        super(implementationType);
    }
}
