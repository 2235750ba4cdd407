/*
 * Summary key that identifies a JDBC recording by its endpoint location only. Keys compare equal
 * when their location strings are equal, and the hash is built from that string alone, so equality
 * and hashing agree for hash-map use.
 */
package com.raldevik.nanoagent.jdbc.handlers.summary;

import com.raldevik.nanoagent.bootstrap.summary.SummaryKey;
import com.raldevik.util.ObjectUtil;

public class JdbcSummaryKey extends SummaryKey {

	private String endpointLocation;
	
	public JdbcSummaryKey(String endpointLocation) {
		this.endpointLocation = endpointLocation;
	}
	
	@Override
	public int hashCode() {
		int h = 0;
		h = ObjectUtil.hashCode(endpointLocation, h);
		return h;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof JdbcSummaryKey) {
			JdbcSummaryKey other = (JdbcSummaryKey) obj;
			if (endpointLocation.compareTo(other.endpointLocation) == 0) {
				return true;
			}
		}
		return false;
	}
}
