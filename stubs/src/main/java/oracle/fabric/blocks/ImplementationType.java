// Stand-in for the SOA fabric's component implementation type (a type only).
package oracle.fabric.blocks;

public class ImplementationType {
}
