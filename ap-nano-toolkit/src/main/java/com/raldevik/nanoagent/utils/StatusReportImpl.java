/*
 * Collects name/value pairs for a titled status report, storing numbers as strings. publish writes
 * the title line, then one "  <name> value" line for each entry.
 */
package com.raldevik.nanoagent.utils;

import com.raldevik.nanoagent.bootstrap.StatusReport;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class StatusReportImpl implements StatusReport
{
    private String        _title;
    /**
     * Because this is a HashMap, the order of entries in publish output is undefined. Adding an
     * existing name replaces its value.
     */
    private Map           _data;
    
    public StatusReportImpl( String title )
    {
        _title = title;
        _data  = new HashMap();
    }
        
    public void add( String name, String value )
    {
        _data.put(name,value);
    }
    
    
    public void add( String name, int value     )
    {
        _data.put(name,String.valueOf(value));
    }
    
    public void add( String name, long value     )
    {
        _data.put(name,String.valueOf(value));
    }
    
    
    public void publish( OutputStream out )
    {
        // The writer is flushed at the end but never closed, so the caller's stream stays open.
        PrintWriter pw = new PrintWriter(out);
        pw.println("<" + _title + ">");
        
        for ( Iterator it=_data.keySet().iterator(); it.hasNext(); /* */ )
        {
            pw.print("  <");
            String key = (String)it.next();
            pw.print(key + "> ");            
            Object value = _data.get(key);
            // A null value stored through add(String, String) produces a line that holds only the
            // key.
            if ( value != null )
            {
                pw.print(value.toString());
            }
            pw.print("\n");
        }
        
        pw.flush();
    }
}
