// Stand-in for the split-join engine's fault (a type only).
package com.bea.bpel.state.messaging;

public class Fault {
}
