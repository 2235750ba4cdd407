// Stand-in for the SOA fabric's interface type model (a base type).
package oracle.fabric.composite.model;

public class InterfaceTypeModel {
}
