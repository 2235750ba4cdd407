// Stand-in for the report publisher's flexfield (a type only).
package oracle.xdo.dataengine;

public class FlexField {
}
