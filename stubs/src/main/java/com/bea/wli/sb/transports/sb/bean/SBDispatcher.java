// Stand-in for the service bus transport dispatcher (a type only).
package com.bea.wli.sb.transports.sb.bean;

public class SBDispatcher {
}
