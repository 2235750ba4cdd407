package com.raldevik.nanoagent.configuration.impl;

import com.raldevik.nanoagent.configuration.MeasurementMode;
import com.raldevik.nanoagent.configuration.OnOff;
import com.raldevik.util.StringUtil;

import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Adds a pipe-delimited string form so an endpoint can be turned into one string and rebuilt.
 */
public class ManagedEndpoint extends ManagedEndpoint_Base 
{
    public ManagedEndpoint(Map valuesMap) { super(valuesMap); }
    public ManagedEndpoint() { }
    
    /**
     * Returns the values from this ManagedEndpoint separated by |.
     * location|dependencyMode|measurementMode|messageMode|mode.  
     * A null location or mode is represented by the string "null"; null modes
     * otherwise fall back to ON, OFF and OFF respectively.
     * @return "location|dependencyMode|measurementMode|messageMode|mode"
     */
    public String dehydrate()
    {
        // No field may contain "|", since it is the separator. A null dependency mode is written
        // as ON, so it comes back as ON rather than null.
        StringBuilder sb = new StringBuilder();
        sb.append(getLocation() != null ? getLocation().toString() : "null").append("|");
        sb.append(getDependencyMode() != null ? getDependencyMode().toString() : OnOff.ON.toString()).append("|");
        sb.append(getMeasurementMode() != null ? getMeasurementMode().toString() : MeasurementMode.OFF.toString()).append("|");
        sb.append(getMessageMode() != null ? getMessageMode().toString() : OnOff.OFF.toString()).append("|");
        sb.append(getMode() != null ? getMode().toString() : "null");
        
        return sb.toString();
    }
    
    /**
     * Returns a ManagedEndpoint represented by the dehydratedME argument.
     * @param dehydratedME a string produced by dehydrate()
     * @return the ManagedEndpoint represented by the dehydratedME.  Returns null if passed null
     */
    public static ManagedEndpoint rehydrate(String dehydratedME)
    {
        // Exactly five fields are read in order, empty fields included. NoSuchElementException
        // is thrown if the string holds fewer than five.
        if (dehydratedME != null)
        {
            ManagedEndpoint me = new ManagedEndpoint();
            String[] fields = dehydratedME.split("\\|", -1);
            if (fields.length < 5)
            {
                throw new NoSuchElementException();
            }
            
            // Each token passes through StringUtil.assignNull before it is set, including the
            // "null" placeholder written by dehydrate.
            String location = StringUtil.assignNull(fields[0]);
            String dependencyMode = StringUtil.assignNull(fields[1]);
            String measurementMode = StringUtil.assignNull(fields[2]);
            String messageMode = StringUtil.assignNull(fields[3]);
            String mode = StringUtil.assignNull(fields[4]);
            
            me.setLocation(location);
            me.setDependencyMode(OnOff.getInstance(dependencyMode));
            me.setMeasurementMode(MeasurementMode.getInstance(measurementMode));
            me.setMessageMode(OnOff.getInstance(messageMode));
            me.setMode(mode);
            
            return me;
        }
        
        return null;
    }

}
