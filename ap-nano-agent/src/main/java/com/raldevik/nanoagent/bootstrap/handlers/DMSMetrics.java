/*
 * Holds four string identifiers given once to the constructor and returned unchanged by the
 * getters; any of them may be null.
 */
package com.raldevik.nanoagent.bootstrap.handlers;

public class DMSMetrics {
	private String ecId;
	private String rId;
	private String userId;
	private String sessionId;
	public DMSMetrics(String p_ecId, String p_rId, String p_userId, String p_sessionId) {
		ecId = p_ecId;
		rId = p_rId;
		userId = p_userId;
		sessionId = p_sessionId;
	}
	public String getECID() {
		return ecId;
	}
	public String getRID() {
		return rId;
	}
	public String getUSERID() {
		return userId;
	}
	public String getSESSIONID() {
		return sessionId;
	}
}
