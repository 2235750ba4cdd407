/*
 * Maps a HornetQ destination to the service name used in reports.
 */
package com.raldevik.nanoagent.jms.jboss.wldf;

import org.hornetq.jms.client.HornetQDestination;

public class JmsUtils
{

    /**
     * Modify the destination name for the report
     */
    public static String modifyDestinationName( HornetQDestination destination )
    {
        String name = null;
        if ( destination == null )
        {
            name = "unknown";
        }
        else
        {
            // Temporary destinations collapse into TemporaryQueue or TemporaryTopic, so all of one
            // kind report under a single name; a null destination reports as unknown.
            if ( destination.isTemporary() )
            {
                if ( destination.isQueue() )
                {
                    name = "TemporaryQueue";
                }
                else
                {
                    name = "TemporaryTopic";
                }
            }
            else
            {
                name = destination.getName();
            } 
        }
        return name;
    }
    

}
