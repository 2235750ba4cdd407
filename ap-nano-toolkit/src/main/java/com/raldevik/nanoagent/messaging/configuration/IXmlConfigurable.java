package com.raldevik.nanoagent.messaging.configuration;

import com.raldevik.util.xml.deser.DeserializationException;

import org.w3c.dom.Element;

/**
 *  Interface used to represent a class that can be configured with
 *  XML.
 */
public interface IXmlConfigurable
{
    /**
     * Implementations read their settings from the given element. They throw
     * DeserializationException when it cannot be read.
     */
    public void configure(Element configRep)
            throws DeserializationException;
}
