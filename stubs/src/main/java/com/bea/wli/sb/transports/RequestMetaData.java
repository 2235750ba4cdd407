// Stand-in for the service bus request metadata (a type only).
package com.bea.wli.sb.transports;

public class RequestMetaData {
}
