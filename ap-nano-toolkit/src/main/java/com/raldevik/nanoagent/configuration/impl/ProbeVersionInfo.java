/*
 * Adds a readable description to the probe version record by looking up its descKey in the version
 * package's text resources.
 */
package com.raldevik.nanoagent.configuration.impl;

import com.raldevik.util.soa.utils.Utilities;
import com.raldevik.util.text.TextManager;

import java.util.Map;
import java.util.MissingResourceException;

public class ProbeVersionInfo extends ProbeVersionInfo_Base
{
    public ProbeVersionInfo()
    {
        this(Utilities.emptyMap());
    }

    public ProbeVersionInfo(Map valuesMap)
    {
        super(valuesMap);
    }

    public String getDescriptionText()
    {
        String key = getDescKey();
        try
        {
            // The lookup is strict, so a missing key lands in the catch; for a missing key "abc"
            // the result is "Unknown probe description key - abc".
            return text.getTextStrict(key);
        }
        catch (MissingResourceException e)
        {
            return "Unknown probe description key - " + key;
        }
    }


    private static TextManager text = com.raldevik.nanoagent.configuration.version.Package.text;
}
