// Stand-in for the transport library's failure to reach or talk to a remote location.
package com.raldevik.protocol;

public class TransportException extends Exception {
	public TransportException(String message) {
		super(message);
	}

	public TransportException(String message, Throwable cause) {
		super(message, cause);
	}
}
