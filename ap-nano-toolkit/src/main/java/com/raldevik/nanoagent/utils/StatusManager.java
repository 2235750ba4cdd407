/*
 * Package-private registry of StatusProviders, held in one static instance. publish writes a
 * timestamp line, then asks each provider in registration order for a report and writes that
 * report to the same stream.
 */
package com.raldevik.nanoagent.utils;

import com.raldevik.nanoagent.bootstrap.StatusProvider;
import com.raldevik.nanoagent.bootstrap.StatusReport;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class StatusManager
{
    private List _providers = new ArrayList();
    
    private StatusManager()
    {
    }

    static void register( StatusProvider provider )
    {    	
        // A provider already in the list, by equals, is not added a second time.
        if(!_instance._providers.contains(provider))
        {
            _instance._providers.add(provider);
        }
    }
    
    static StatusReport createReport( String title )
    {
        return new StatusReportImpl(title);
    }
    
    private static DateFormat _dateFormat = DateFormat.getDateTimeInstance();

    
    static void publish( OutputStream out )
    {
        // Autoflush makes println push the date line out before each report writes directly to
        // out.
        PrintWriter pw = new PrintWriter(out, true);
        String date = _dateFormat.format(new Date());
        pw.println("<" +date+ ">");
        List list = _instance._providers;
        for ( int i=0; i<list.size(); i++ )
        {
            StatusProvider provider = (StatusProvider)list.get(i);
            try
            {
                // A provider or report that throws is skipped, so the remaining providers still
                // publish.
                StatusReport report = provider.getStatus();
                report.publish(out);
            }
            catch( Throwable t )
            {
                // no op
            }
        }
    }
    
    /**
     * Declared last, but it is used only from method bodies, which run after class initialization
     * has assigned it.
     */
    private static StatusManager _instance = new StatusManager();
}
