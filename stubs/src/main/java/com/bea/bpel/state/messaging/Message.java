// Stand-in for the split-join engine's message (a type only).
package com.bea.bpel.state.messaging;

public class Message {
}
