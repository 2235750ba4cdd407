// Stand-in for the transport library's user, password and role credentials, sent as HTTP basic authentication without the role.
package com.raldevik.protocol.creds;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class SimpleAssertionCredentialSet extends APCredentialSet {
	private final String user;
	private final String password;

	public SimpleAssertionCredentialSet(String user, String password, String role) {
		this.user = user;
		this.password = password;
	}

	public String getAuthorization() {
		return "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
	}
}
