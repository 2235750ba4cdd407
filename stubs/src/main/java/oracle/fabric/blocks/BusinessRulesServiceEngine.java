// Stand-in for the SOA fabric's service engine of the business rules engine: a service engine.
package oracle.fabric.blocks;

public class BusinessRulesServiceEngine extends ServiceEngine {
    public BusinessRulesServiceEngine(ImplementationType implementationType) {
        super(implementationType);
    }
}
