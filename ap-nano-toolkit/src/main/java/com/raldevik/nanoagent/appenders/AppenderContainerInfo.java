/*
 * Pairs a Combinator with a list of appender references and rejects null for either. The list is
 * copied when the object is built and copied again on each read, so neither the caller nor any
 * reader shares it.
 */
package com.raldevik.nanoagent.appenders;

import com.raldevik.util.text.TextManager;

import java.util.ArrayList;
import java.util.List;

public class AppenderContainerInfo
{
    private static final TextManager errors = com.raldevik.nanoagent.Package.errors;

    private Combinator combinator = null;
    private List appenderRefs = new ArrayList();

    public AppenderContainerInfo(Combinator combinator, List appenders)
    {
        if (null == combinator) {
            throw new IllegalArgumentException(errors.
                getTextStrict("nullArgument", "combinator"));
        }
        if (null == appenders) {
            throw new IllegalArgumentException(errors.
                getTextStrict("nullArgument", "appenders"));
        }
        this.combinator = combinator;
        appenderRefs.addAll(appenders);
    }

    public Combinator getCombinator() {
        return  combinator;
    }

    public List getAppenderRefs() {
        return new ArrayList(appenderRefs);
    }
}
