// Stand-in for the container library's signal that the server cannot describe itself yet.
package com.raldevik.container;

public class ContainerNotReadyException extends Exception {
	public ContainerNotReadyException(String message) {
		super(message);
	}
}
