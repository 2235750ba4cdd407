/*
 * Builds a JdbcUrlConvertorMessageFilter from the DOM element stored under FILTER_ELEMENT in the
 * given configuration properties.
 */
package com.raldevik.nanoagent.jdbc.filters;

import com.raldevik.nanoagent.filters.IMessageFilter;
import com.raldevik.nanoagent.filters.configuration.IFilterConfigurationHandler;

import java.util.Map;

import org.w3c.dom.Element;

public final class XmlJdbcUrlConvertorConfigurationHandler implements IFilterConfigurationHandler {

    public IMessageFilter handleConfiguration(Map properties) {
        Element filterConfig = (Element) properties.get("FILTER_ELEMENT");
        return new JdbcUrlConvertorMessageFilter(filterConfig);
    }
}
