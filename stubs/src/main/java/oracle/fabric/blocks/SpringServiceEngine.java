// Stand-in for the SOA fabric's service engine of the Spring component engine: a service engine.
package oracle.fabric.blocks;

public class SpringServiceEngine extends ServiceEngine {
    public SpringServiceEngine(ImplementationType implementationType) {
        super(implementationType);
    }
}
