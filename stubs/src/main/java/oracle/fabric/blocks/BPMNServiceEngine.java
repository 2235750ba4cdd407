// Stand-in for the SOA fabric's service engine of the BPMN process engine: a service engine.
package oracle.fabric.blocks;

public class BPMNServiceEngine extends ServiceEngine {
    public BPMNServiceEngine(ImplementationType implementationType) {
        super(implementationType);
    }
}
