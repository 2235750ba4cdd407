// Stand-in for the transport library's HTTP response: the status and the body read from the connection.
package com.raldevik.protocol.http.client;

public class HTTPResponse {
	private final int status;
	private final String statusText;
	private byte[] bytes;

	HTTPResponse(int status, String statusText, byte[] bytes) {
		this.status = status;
		this.statusText = statusText;
		this.bytes = bytes;
	}

	public int getStatus() { return status; }
	public String getStatusText() { return statusText; }
	public byte[] getBytes() { return bytes; }

	public void discardBytes() {
		bytes = new byte[0];
	}
}
