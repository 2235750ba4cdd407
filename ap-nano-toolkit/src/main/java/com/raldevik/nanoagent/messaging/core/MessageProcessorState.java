/*
 * A fixed set of three processor states with a private constructor, so states are compared by
 * identity and toString returns the state's name.
 */
package com.raldevik.nanoagent.messaging.core;

public final class MessageProcessorState
{
	public final static MessageProcessorState DONE = new MessageProcessorState("DONE");
	public final static MessageProcessorState NEEDS_RESPONSE = new MessageProcessorState("NEEDS_RESPONSE");
	public final static MessageProcessorState NEEDS_REQUEST = new MessageProcessorState("NEEDS_REQUEST");
	
	private final String state;
	
	private MessageProcessorState(String name)
	{
		this.state = name;
	}
	
	public String toString()
	{
		return state;
	}
}
