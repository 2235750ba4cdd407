/*
 * Formats per-entry-point latency records as CSV text. The text is either written to
 * OverheadRecords.csv under the trace log directory or kept for the METRICS status callback.
 * setOptions picks the mode by registering or unregistering this handler, outputResults builds the
 * text, and getReportStatus returns the latest text under m_reportLock. The output stream is
 * static, so all instances share it.
 */
package com.raldevik.nanoagent.internalRecords.handlers;

import com.raldevik.cpop.types.ObserverStatusCode;
import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.internalRecords.bootstrap.EntryPoint;
import com.raldevik.nanoagent.internalRecords.bootstrap.LatencyRecord;
import com.raldevik.nanoagent.messaging.configuration.PolicyAgentConfigurationHandler;
import com.raldevik.nanoagent.messaging.core.ObserverReportStatus;
import com.raldevik.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CsvRecordsHandler extends BaseRecordsHandler implements ObserverReportStatus.IReportStatusCallback
{

	private static final String csvFileLocation = Trace.getLogBaseDir() + File.separator + "OverheadRecords.csv"; 
	private static FileOutputStream fos;
    private static final String firstRow = "Entry Point, Entry Point Count, Entry Point Time average - ms, Observer time average - ms, Observer overhead average - %, Action, Action count, Action time average - ms";

    /**
     * Five empty cells, so each further action row lines up under the Action column.
     */
    private static final String actionRowPrefix = " , , , , ,";

    private String m_metricsToReport;
    
	@Override
	public void outputResults(final ConcurrentHashMap<String, EntryPoint> entryPoints) throws Throwable
	{
		// Re-open the file, overwriting any previous content
	    if (! m_reportingToMonitor) {
	    	// The previous stream is closed before the file is reopened with append set to false,
	    	// so each call replaces the whole file.
	    	if (fos != null) {
	    		fos.close();
	    	}
	        fos = new FileOutputStream(csvFileLocation, false);
	    }

        // Rows are buffered in memory, so the file write or the captured string is produced in one
        // step after every row is built.
        ByteArrayOutputStream contentStream = new ByteArrayOutputStream();
        PrintWriter pw = new PrintWriter(contentStream);
        pw.print(firstRow);

        for(Map.Entry<String, EntryPoint> entryPointEntry : entryPoints.entrySet())
        {
	        String entryPointName = entryPointEntry.getKey();
	        EntryPoint entryPoint = entryPointEntry.getValue();
	        pw.println();

	        // The first action of an entry point shares its row. For example, entry A with actions
	        // x and y gives "A,3,…,x,2,0.50,", then " , , , , ,y,1,0.40,", and then a trailing " ,
	        // , , , ,".
	        addCellEntry(pw, entryPointName);

	        // We only want one thread accessing this EntryPoint at a time
    		synchronized(entryPoint)
    		{
	    		addCellEntry(pw, entryPoint.getEntryPointCount());
	    		addCellEntry(pw, entryPoint.getEntryPointTimeAverage());
	    		addCellEntry(pw, entryPoint.getObserverTimeAverage());
	    		addCellEntry(pw, entryPoint.getOverheadAverage());

	    		Iterator it = entryPoint.actionMap.entrySet().iterator();
		        while(it.hasNext())
		        {
		            Map.Entry entry = (Map.Entry)it.next();
		            addCellEntry(pw, (String)entry.getKey());
		            LatencyRecord actionRecord = (LatencyRecord)entry.getValue();
		            addCellEntry(pw, actionRecord.count);
		            addCellEntry(pw, actionRecord.averageTime);
		            pw.println();
		            pw.print(actionRowPrefix);
		        }
    		}
        }
        pw.flush();
	    // In monitor mode the file is never opened, and the new text replaces the earlier metrics
	    // under the lock.
	    if (m_reportingToMonitor) {
	    	synchronized (m_reportLock) {
	    		m_metricsToReport = contentStream.toString();
	    	}
	    } else {
	        fos.write(contentStream.toByteArray());
	        fos.flush();
	    }
        // This closes only the in-memory stream, and fos stays open until the next call closes it.
        pw.close();
	}

	private static void addCellEntry(final PrintWriter pw, final String cellEntry)
	{
		pw.print(cellEntry);
		pw.print(",");
	}

	/**
	 * Doubles go through EntryPoint.dFormatter. Every cell ends with a comma, so each row has a
	 * trailing comma.
	 */
	private static void addCellEntry(final PrintWriter pw, final double cellEntry)
	{
		pw.print(EntryPoint.dFormatter.format(cellEntry));
		pw.print(",");
	}

	private static void addCellEntry(final PrintWriter pw, final long cellEntry)
	{
		pw.print(cellEntry);
		pw.print(",");
	}
	
	private final Object m_reportLock = new Object();
	private boolean m_reportingToMonitor = false;

    @Override
    public void setOptions(final String options) {
        // Only "true" (ignoring case) enables monitor mode, while null or any other value
        // unregisters the callback and returns to file output.
        boolean enable = Boolean.parseBoolean(options);
        if (enable) {
        	PolicyAgentConfigurationHandler.registerForStatusCallback(ObserverStatusCode.METRICS, this);
        } else{
        	PolicyAgentConfigurationHandler.unregisterForStatusCallback(ObserverStatusCode.METRICS);
        }
        m_reportingToMonitor = enable;
    	
    }

	@Override
	public ObserverReportStatus.ReportStatus getReportStatus() {
		synchronized (m_reportLock) {
			// Returns null until outputResults has run in monitor mode. After that it returns the
			// same latest text on every call, because the text is never cleared.
			if (!StringUtil.isEmpty(m_metricsToReport)) {
				return new ObserverReportStatus.ReportMetricsMessage(m_metricsToReport);
			}
		}
		return null;
	}

	@Override
	public boolean hasMore() {
		// The whole report fits in one message.
		return false;
	}

}
