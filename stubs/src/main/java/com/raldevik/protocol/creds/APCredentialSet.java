// Stand-in for the transport library's credentials: what a request sends to authenticate.
package com.raldevik.protocol.creds;

public abstract class APCredentialSet {
	/** @return the value of the Authorization header */
	public abstract String getAuthorization();
}
