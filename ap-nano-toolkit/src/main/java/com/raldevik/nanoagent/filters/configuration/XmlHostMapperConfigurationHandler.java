/*
 * Builds a host-mapping message filter from an XML filter configuration, pairing a URI mapper with
 * the name of a URL property, both read from the same first child element.
 */
package com.raldevik.nanoagent.filters.configuration;

import com.raldevik.nanoagent.filters.HostMapperMessageFilter;
import com.raldevik.nanoagent.filters.IMessageFilter;
import com.raldevik.nanoagent.utils.UriMapper;
import com.raldevik.nanoagent.utils.UriMapperFactory;
import com.raldevik.util.xml.DOM;

import java.util.Map;

import org.w3c.dom.Element;

final class XmlHostMapperConfigurationHandler implements IFilterConfigurationHandler {

  private static final String URL_PROPERTY = "urlProperty";
  
  /**
   * Reads the FILTER_ELEMENT element from the properties. Its first child element supplies both
   * the urlProperty attribute and the URI mapper configuration.
   */
  public IMessageFilter handleConfiguration(Map properties) {
    
    Element filterConfig = (Element)properties.get(FilterFactory.FILTER_ELEMENT);
    Element e = DOM.getFirstChildElement(filterConfig);
    
    String urlPropertyValue = e.getAttribute(URL_PROPERTY);
    // A null or empty attribute is rejected, so no filter is built without a URL property name.
    if (urlPropertyValue == null || urlPropertyValue.length() == 0) {
      throw new IllegalArgumentException("urlProperty is null");
    }

    // Because the attribute is checked first, a missing attribute fails here before the mapper
    // factory reads the element.
    UriMapper uriMapper = UriMapperFactory.getURIMapper(e);
    return new HostMapperMessageFilter(uriMapper, urlPropertyValue);
  }

}
