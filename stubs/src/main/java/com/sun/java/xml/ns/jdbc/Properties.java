// Stand-in for the report publisher's JDBC properties type (a type only).
package com.sun.java.xml.ns.jdbc;

public class Properties {
}
