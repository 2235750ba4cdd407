/*
 * Abstract base pairing a URL regex string with a count and a logger; isEmpty is true only when
 * the count is zero, and each subclass decides in match whether a URL fits, filling the given
 * group-value map.
 */
package com.raldevik.nanoagent.jaxrs.weblogic.wldf.utils;

import java.util.Map;
import java.util.logging.Logger;

public abstract class JaxrsUrlRegex
{
    public String getUrlRegex()
    {
        return urlRegex;
    }

    public int getCount()
    {
        return count;
    }

    public boolean isEmpty()
    {
        return count == 0;
    }

    public JaxrsUrlRegex(String urlRegexString, int regexCount, Logger handlerLogger)
    {
        this.urlRegex = urlRegexString;
        count = regexCount;
        logger = handlerLogger;
    }

    protected String urlRegex;
    protected int count;
    protected Logger logger;

    public abstract boolean match(String originURLString, Map<String, String> groupValues, boolean isSubOperation);
}
