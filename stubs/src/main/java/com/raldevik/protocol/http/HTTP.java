// Stand-in for the transport library's HTTP names.
package com.raldevik.protocol.http;

public final class HTTP {
	private HTTP() {
	}

	public enum Header {
		AUTHORIZATION("Authorization"), CONTENT_TYPE("Content-Type");

		private final String name;

		Header(String name) {
			this.name = name;
		}

		public String toString() {
			return name;
		}
	}
}
