// Stand-in for the service bus message source (a type only).
package com.bea.wli.sb.sources;

public class Source {
}
