// Stand-in for the service bus message (a type only).
package com.bea.wli.sb.context;

public class Message {
}
