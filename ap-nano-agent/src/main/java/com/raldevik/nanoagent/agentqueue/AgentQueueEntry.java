package com.raldevik.nanoagent.agentqueue;

import java.io.IOException;
import java.util.Map;

/**
 * Holds the references passed in without copying; the getters return those same objects, so later
 * changes to the array or map show through.
 */
public class AgentQueueEntry {

	// Properties of the AgentQueueEntry.
	protected byte[] m_data;
	protected String m_type;
	protected String m_id;
	protected Map    m_entryProps;

	public AgentQueueEntry(String type, String id, Map entryProps, byte[] data) throws IOException {

		m_data       = data;
		m_id         = id;
		m_type       = type;
		m_entryProps = entryProps;
	}

	public byte[] getData() {
		return m_data;
	}
	public String getType() {
		return m_type;
	}
	public String getId() {
		return m_id;
	}
	public Map getEntryProps() {
		return m_entryProps;
	}
}
