/*
 * Groups incoming targets by an aggregated operation name and turns each group into a
 * SummaryMessages object. add maps a target's operation name through operationsMap and feeds the
 * target to a per-name holder created by the subclass. generateSummaryMessage then walks all
 * holders, builds top-N and fault message arrays through the abstract factory methods, and copies
 * each holder's counts and times. Subclasses decide the holder type and how targets become
 * messages, callers and original targets.
 */
package com.raldevik.nanoagent.summary.impl;

import com.raldevik.nanoagent.bootstrap.summary.ISummaryCaller;
import com.raldevik.nanoagent.bootstrap.summary.ISummaryMessage;
import com.raldevik.nanoagent.bootstrap.summary.ISummaryMessages;
import com.raldevik.nanoagent.bootstrap.summary.ISummaryTarget;
import com.raldevik.nanoagent.summary.impl.holder.SummaryBasicHolder;
import com.raldevik.util.ObjectUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Basic abstract implementation of summary recording
 */
public abstract class SummaryRecording<E extends ISummaryTarget> {

    /**
     * summary top N map
     */
    protected Map<String, SummaryBasicHolder<E>> summaryHolder;

    /**
     * top n message count, maximum number of top n messages
     */
    protected int topN = 0;

    /**
     * total top n message count
     */
    protected int topNTotal = 0;

    /**
     * fault message count
     */
    protected int faultMessageCount = 0;

    /**
     * message operation map
     */
    protected Map<String, String> operationsMap;
    /**
     * logger instance
     */
    protected Logger logger;

    /**
     * The first target is added right away, so operationsMap must be assigned before add runs.
     */
    public SummaryRecording(E target, int topN, int topNTotal,
	    int faultMessageCount, Map<String, String> operationsMap) {
	summaryHolder = new HashMap<String, SummaryBasicHolder<E>>();
	this.topN = topN;
	this.topNTotal = topNTotal;
	this.faultMessageCount = faultMessageCount;
	this.operationsMap = operationsMap;
	add(target);

    }

    /**
     * add a target into holder
     */
    public void add(E target) {
	String summaryOperationName = operationsMap
		.get(target.getOperationName());
	// A target whose operation name has no mapping is logged, if a logger is present, and dropped.
	if (summaryOperationName == null) {
	    if (logger != null) {
		logger.log(Level.WARNING,
			"cannot get aggregation operation name from old operation name:"
				+ target.getOperationName());
	    }

	    return;
	}

	// The first target for a name creates its holder with this recording's limits; later targets
	// reuse that holder.
	if (summaryHolder.containsKey(summaryOperationName)) {
	    summaryHolder.get(summaryOperationName).add(target);
	} else {
	    SummaryBasicHolder<E> summaryholder = createSummaryHolder(
		    summaryOperationName, topN, topNTotal, faultMessageCount);
	    summaryholder.add(target);
	    summaryHolder.put(summaryOperationName, summaryholder);
	}
    }

    abstract protected SummaryBasicHolder<E> createSummaryHolder(
	    String operationName, int topN, int topNTotal, int captureFaultMax);

    abstract protected ISummaryMessage createSummaryMessage(E target,
	    boolean shortMessage);

    abstract protected ISummaryMessage createFaultMessage(E target);

    abstract protected ISummaryTarget[] getOriginalTargets(List<E> topNTargets,
	    List<E> faultMessages);

    abstract protected ISummaryCaller createCaller(ISummaryTarget[] targets);

    /**
     * Produces one SummaryMessages per holder. The start time comes from the holder, while
     * summaryEndTime is taken when this method runs.
     */
    public List<ISummaryMessages> generateSummaryMessage() {
	List<ISummaryMessages> summaryMessages = new ArrayList<ISummaryMessages>();

	for (String summaryOperationName : summaryHolder.keySet()) {

	    SummaryBasicHolder<E> basicHolder = summaryHolder
		    .get(summaryOperationName);
	    SummaryMessages messages = new SummaryMessages();
	    List<E> topNTargets = basicHolder.getTopNTargets();
	    // holder type 1: plain top N, holder type 2: single and total top N
	    if (basicHolder.getHolderType() == SummaryBasicHolder.SIMPLE) {
		generateMessage(messages, topNTargets);
	    } else if (basicHolder.getHolderType() == SummaryBasicHolder.ADVANCED) {
		// ADVANCED holders split the single top-N list using their recordTopN and recordTopNTotal
		// counts.
		int topNA = basicHolder.recordTopN;
		int topNTotalA = basicHolder.recordTopNTotal;
		generateMessage(messages, topNTargets, topNA,
			topNTotalA);
	    }

	    List<E> faultTargets = basicHolder.getFaultTargets();

	    // create fault messages
	    int faultSize = faultTargets.size();
	    // The array's runtime type is SummaryFaultMessage[], so createFaultMessage must return a
	    // SummaryFaultMessage; any other ISummaryMessage raises ArrayStoreException. The
	    // SummaryTopNMessage[] arrays below have the same rule for createSummaryMessage.
	    ISummaryMessage faultMessages[] = new SummaryFaultMessage[faultSize];
	    for (int i = 0; i < faultSize; i++) {
		faultMessages[i] = createFaultMessage(faultTargets.get(i));
	    }
	    messages.faultMessages = faultMessages;

	    ISummaryTarget targets[] = getOriginalTargets(topNTargets,
		    faultTargets);
	    messages.summaryTargets = targets;
	    ISummaryCaller caller = createCaller(targets);
	    messages.setCaller(caller);
	    messages.setSummaryOperationName(summaryOperationName);
	    messages.setSummaryCount(basicHolder.getTotalCount());
	    messages.setFaultCount(basicHolder.getFaultCount());
	    messages.summaryStartTime=basicHolder.getSummaryStartTime();
	    messages.summaryEndTime=ObjectUtil.currentTimeMillis();

	    messages.setTotalResponseTime(basicHolder.getTotalResponseTime());
	    messages.setMaxResponseTime(basicHolder.getMaxResponseTime());
	    messages.setFirstArriveTime(basicHolder.getFirstArriveTime());
	    summaryMessages.add(messages);
	}
	return summaryMessages;
    }

    /**
     * Reads the list in two slices. Indices 0 to topNA-1 become full single messages, and the
     * entries after them, up to topNTotalA, become short total messages. With topNA 2, topNTotalA
     * 3 and six targets, indices 0-1 are single, 2-4 are total, and 5 is unused. The first loop
     * reads topNA entries directly, so the list must hold at least that many.
     */
    private void generateMessage(SummaryMessages messages, List<E> topNTargets,
	    int topNA, int topNTotalA) {
	int topNSize = topNTargets.size();
	if (topNA > 0) {
	    ISummaryMessage singleTopNMessages[] = new SummaryTopNMessage[topNA];

	    for (int i = 0; i < topNA; i++) {
		singleTopNMessages[i] = createSummaryMessage(topNTargets.get(i), false);
	    }

	    messages.singleTopNMessages = singleTopNMessages;
	}

	if (topNTotalA > 0) {
	    ISummaryMessage topNMessages[] = new SummaryTopNMessage[topNTotalA];

	    int j = 0;
	    // j counts slots in the total array, while i continues from where the single slice ended.
	    for (int i = topNA; i < topNSize && j < topNTotalA; i++, j++) {
		topNMessages[j] = createSummaryMessage(topNTargets.get(i), true);
	    }

	    messages.totalTopNMessages = topNMessages;
	}
    }

    /**
     * SIMPLE holders turn every target into a full message, keeping list order.
     */
    private void generateMessage(SummaryMessages messages, List<E> topNTargets) {
	int topNSize = topNTargets.size();

	ISummaryMessage topNMessages[] = new SummaryTopNMessage[topNSize];
	for (int i = 0; i < topNSize; i++) {
	    topNMessages[i] = createSummaryMessage(topNTargets.get(i), false);
	}

	messages.topNMessages = topNMessages;
    }

}
