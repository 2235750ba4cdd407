// Stand-in for the report publisher's list-of-values set (a type only).
package oracle.xdo.servlet.data.server;

public class ValueSet {
}
