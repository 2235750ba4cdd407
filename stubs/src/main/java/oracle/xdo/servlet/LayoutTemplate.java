// Stand-in for the report publisher's layout template (a type only).
package oracle.xdo.servlet;

public class LayoutTemplate {
}
