// Stand-in for the SOA fabric's composite configuration model (a base type).
package oracle.fabric.composite.model;

public class CompositeConfigModel {
}
