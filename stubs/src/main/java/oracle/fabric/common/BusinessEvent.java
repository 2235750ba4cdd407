// Stand-in for the SOA fabric's business event (a type only).
package oracle.fabric.common;

public class BusinessEvent {
}
