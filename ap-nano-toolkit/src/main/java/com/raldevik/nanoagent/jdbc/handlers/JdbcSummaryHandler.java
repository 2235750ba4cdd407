package com.raldevik.nanoagent.jdbc.handlers;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.summary.ISummaryMessages;
import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;
import com.raldevik.nanoagent.jdbc.bootstrap.JdbcSummaryInvocationInfo;
import com.raldevik.nanoagent.measurements.InboundMeasurement;
import com.raldevik.nanoagent.measurements.OutboundMeasurement;
import com.raldevik.nanoagent.measurements.SummaryInboundMeasurement;
import com.raldevik.nanoagent.measurements.SummaryOutboundMeasurement;
import com.raldevik.nanoagent.messaging.messages.IRequestMessage;

/**
 * This class create the messages(wsdl, request, response and so on) for the summary message.
 * @see JdbcInvocationHandler
 *
 */
public class JdbcSummaryHandler extends JdbcInvocationHandler {
	
	/**
	 * Summary infos carry their caller in callerCDI, set by onRemoveCaller, not in the usual
	 * caller lookup.
	 */
	@Override
	protected CallerDependencyInfo getCDI(InvocationInfo info) {
		JdbcSummaryInvocationInfo summaryInvocationInfo = (JdbcSummaryInvocationInfo) info;
		
		return (CallerDependencyInfo) summaryInvocationInfo.callerCDI;
	}	
	
	/**
	 * Handle the request of the jdbc summary mode
	 * @param info
	 */
    public void handleSummaryRequest(InvocationInfo info) {
    	// Summary requests go through the common request path unchanged.
    	handleRequestCommon(info);
    }
    
    /**
	 * Handle the response of the jdbc summary mode
	 * @param info
	 * @param result
	 */
    public void handleSummaryResponse(InvocationInfo info, Object result) {
    	JdbcSummaryInvocationInfo summaryInvocationInfo = (JdbcSummaryInvocationInfo) info;
    	
    	// When every summarized call failed, a fault is sent with a fixed addition and a null
    	// exception.
    	if (summaryInvocationInfo.summaryMessages.isAllFault()) {  // all fault
    		summaryInvocationInfo.additionResponse = "all jdbc calls failed.";
    		handleFaultCommon(info, null);
    	}
    	else {  // success
    		// success() is applied to the summary info before the common response path runs.
    		summaryInvocationInfo.success();
    		handleResponseCommon(info, result);
    	}	
    }
    
    /**
     * create inbound measurement for summary
     * @param fromCDI
     * @param requestMessage
     * @param info
     * @return summary inbound measurement
     */
	@Override
	protected InboundMeasurement createInboundMeasurement(CallerDependencyInfo fromCDI, IRequestMessage requestMessage, InvocationInfo info) {		
		// The inbound measurement is built from the caller CDI and the request only. The info is
		// not used.
		return new SummaryInboundMeasurement(fromCDI,requestMessage);
	}    
    
	 /**
     * create outbound measurement for summary
     * @param fromCDI
     * @param toCDI
     * @param requestMessage
     * @param info
     * @return summary outbound measurement
     */
	@Override
    protected OutboundMeasurement createOutboundMeasurement(CallerDependencyInfo fromCDI, CallerDependencyInfo toCDI,
            IRequestMessage requestMessage, InvocationInfo info) {
		SummaryOutboundMeasurement outboundMeasurement = 
			new SummaryOutboundMeasurement(fromCDI,toCDI,requestMessage);
		JdbcSummaryInvocationInfo summaryInvocationInfo = (JdbcSummaryInvocationInfo) info;
		ISummaryMessages summaryMessages = summaryInvocationInfo.summaryMessages;
		
		outboundMeasurement.setResponseTime(summaryMessages.getTotalResponseTime());
		outboundMeasurement.setMaxResponseTime(summaryMessages.getMaxResponseTime());
		outboundMeasurement.setFaultCount(summaryMessages.getFaultCount());
		// Faults are excluded from the request count. For example, 10 summarized calls with 3
		// faults give a request count of 7 and a fault count of 3.
		outboundMeasurement.setRequestCount(summaryMessages.getSummaryCount() - summaryMessages.getFaultCount());
		
		return outboundMeasurement;
    }      
     
}
