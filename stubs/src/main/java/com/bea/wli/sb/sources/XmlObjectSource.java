// Stand-in for the service bus XmlObject message source (a type only).
package com.bea.wli.sb.sources;

public class XmlObjectSource {
}
