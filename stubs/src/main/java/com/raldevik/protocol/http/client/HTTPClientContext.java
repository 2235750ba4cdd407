// Stand-in for the transport library's client context: where the last request ended up.
package com.raldevik.protocol.http.client;

import java.net.URI;

public class HTTPClientContext {
	private URI targetResource;

	/** @return the final URL after redirects, or null if the request was not redirected */
	public URI getTargetResource() {
		return targetResource;
	}

	void setTargetResource(URI uri) {
		this.targetResource = uri;
	}
}
