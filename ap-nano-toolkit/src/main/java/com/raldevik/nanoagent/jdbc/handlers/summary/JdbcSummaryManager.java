/*
 * Collects JDBC invocation summaries per interaction and hands them out once. One shared instance
 * works over a static two-level concurrent map: interaction id to a map from each invocation's
 * primary key to its recording. record adds an invocation to the recording for its key, creating
 * the recording on first sight. emit turns every recording of an interaction into result objects
 * and then drops that interaction's map, so later records for the same id start fresh. A static
 * operation-name table, loaded once, is handed to every recording.
 */
package com.raldevik.nanoagent.jdbc.handlers.summary;

import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.bootstrap.summary.ISummaryManager;
import com.raldevik.nanoagent.bootstrap.summary.ISummaryMessages;
import com.raldevik.nanoagent.bootstrap.summary.ISummaryResult;
import com.raldevik.nanoagent.bootstrap.summary.SummaryKey;
import com.raldevik.nanoagent.jdbc.bootstrap.IJdbcSummaryOperations;
import com.raldevik.nanoagent.jdbc.bootstrap.JdbcInvocationInfo;
import com.raldevik.nanoagent.jdbc.bootstrap.JdbcInvocationInfoBase;
import com.raldevik.nanoagent.jdbc.bootstrap.JdbcSummaryInvocationInfo;
import com.raldevik.util.nanoagent.EndpointGenre;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

public class JdbcSummaryManager implements
		ISummaryManager<JdbcInvocationInfo> {

	private static JdbcSummaryManager manager = new JdbcSummaryManager();
	private static Logger summaryLogger = Trace.getLogger(Trace.FunctionalArea.HANDLER, EndpointGenre.JDBC.getShortGenreId());
	/**
	 * Filled once by the static block from the pairs in IJdbcSummaryOperations, first element as
	 * key and second as value, and only read afterwards.
	 */
	private static final Map<String, String> operationsMap = new HashMap<String, String>();
	private static ConcurrentHashMap<String, ConcurrentHashMap<SummaryKey, JdbcSummaryRecording>> recordingMap =
		new ConcurrentHashMap<String, ConcurrentHashMap<SummaryKey,JdbcSummaryRecording>>();
	static {
		for (int i = 0, size = IJdbcSummaryOperations.operationsMap.length; i < size; ++i) {
			operationsMap.put(IJdbcSummaryOperations.operationsMap[i][0], IJdbcSummaryOperations.operationsMap[i][1]);
		}
	}
	public static JdbcSummaryManager getManager() {
		return manager;
	}
	/**
	 * putIfAbsent followed by a fresh get means concurrent callers for one interaction all end up
	 * with the same inner map, whichever thread stored it first.
	 */
	private ConcurrentHashMap<SummaryKey, JdbcSummaryRecording> getRecordingMap(String interactionId) {
		ConcurrentHashMap<SummaryKey, JdbcSummaryRecording> recordingMap =
				JdbcSummaryManager.recordingMap.get(interactionId);
		if (recordingMap == null) {
			recordingMap = new ConcurrentHashMap<SummaryKey, JdbcSummaryRecording>();
			JdbcSummaryManager.recordingMap.putIfAbsent(interactionId, recordingMap);
			recordingMap = JdbcSummaryManager.recordingMap.get(interactionId);
		}
		return recordingMap;
	}

	public void record(String interactionId, JdbcInvocationInfo jdbcInvocationInfo, int topN, int topNTotal,
			int faultMessageCount, Map extensionProps) {
		ConcurrentHashMap<SummaryKey, JdbcSummaryRecording> recordingHashMap = getRecordingMap(interactionId);
		if (recordingHashMap.containsKey(jdbcInvocationInfo.getPrimaryKey())) {
			JdbcSummaryRecording summaryRecording = recordingHashMap.get(jdbcInvocationInfo.getPrimaryKey());
			summaryRecording.add(jdbcInvocationInfo);
		} else {
			JdbcSummaryRecording summaryRecording= new JdbcSummaryRecording(jdbcInvocationInfo, topN, topNTotal,
					faultMessageCount, extensionProps, operationsMap, summaryLogger);
			// If another thread stored a recording for this key after the containsKey check,
			// putIfAbsent returns it; the new recording is discarded and the invocation is added
			// to the stored one instead.
			JdbcSummaryRecording existingRecording =
					recordingHashMap.putIfAbsent(jdbcInvocationInfo.getPrimaryKey(), summaryRecording);
			if (existingRecording != null) {
				existingRecording.add(jdbcInvocationInfo);
			}
		}
	}

	
	public List<ISummaryResult> emit(String interactionId) {
		List<ISummaryResult> summaryInfos = new ArrayList<ISummaryResult>();
		ConcurrentHashMap<SummaryKey, JdbcSummaryRecording> recordingHashMap = recordingMap.get(interactionId);
		// An interaction with nothing recorded, or one already emitted, yields an empty list.
		if (recordingHashMap == null) {
			return summaryInfos;
		}
		try {
			for (SummaryKey key : recordingHashMap.keySet()) {
				JdbcSummaryRecording value = recordingHashMap.get(key);
				List<ISummaryMessages> summaryMessages  = value.generateSummaryMessage();
				for (ISummaryMessages message : summaryMessages) {
					// Messages that report themselves invalid produce no result.
					if (!message.isValid())
						continue;
					JdbcSummaryInvocationInfo summaryInfo = new JdbcSummaryInvocationInfo();
					summaryInfo.setMessageContent(message);
					// Metric data for the result is taken from the message's first target only.
					JdbcInvocationInfoBase firstTarget = (JdbcInvocationInfoBase) message.getSummaryTargets()[0];
					summaryInfo.dmsMetricData = firstTarget.dmsMetricData;
					summaryInfos.add(summaryInfo);
				}
			}
		} finally {
			// Removal sits in finally, so the interaction's data is dropped even when message
			// generation throws.
			recordingMap.remove(interactionId);
		}
		return summaryInfos;
	}

	/**
	 * Returns null for operation names that are not in the table.
	 */
	public String getSummaryOperationName(String operationName) {
		return operationsMap.get(operationName);
	}

}
