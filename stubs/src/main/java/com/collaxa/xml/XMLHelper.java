// Stand-in for the process engine's XML helper: whether a flag value reads as true.
package com.collaxa.xml;

public class XMLHelper {
    public static boolean isTrue(String value) {
        return "true".equals(value);
    }
}
