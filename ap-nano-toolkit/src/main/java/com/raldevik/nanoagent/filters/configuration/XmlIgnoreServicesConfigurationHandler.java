/*
 * Builds an IgnoreServicesFilter from XML. It takes the Element the caller stored under
 * FilterFactory.FILTER_ELEMENT and finds its services child in a fixed namespace. It then collects
 * the text of each service child into a list passed to the filter.
 */
package com.raldevik.nanoagent.filters.configuration;

import com.raldevik.nanoagent.filters.IMessageFilter;
import com.raldevik.nanoagent.filters.IgnoreServicesFilter;
import com.raldevik.util.xml.DOM;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class XmlIgnoreServicesConfigurationHandler implements IFilterConfigurationHandler {

  private static final String SERVICES_LIST = "services";
  private static final String SERVICE = "service";
  
  public IMessageFilter handleConfiguration(Map properties) {
    Element filterConfig = (Element)properties.get(FilterFactory.FILTER_ELEMENT);
    Element servicesList = DOM.getChildElement(filterConfig, "http://namespace.raldevik.com/amf", SERVICES_LIST);
    List l = DOM.getChildElements(servicesList, "http://namespace.raldevik.com/amf", SERVICE);
    Iterator itr = l.iterator();
    ArrayList services = new ArrayList();

    while (itr.hasNext()) {
      Node service = (Node) itr.next();
      String serviceName = DOM.getText(service);
      // A single service element without text aborts the whole configuration; no partial filter is
      // returned.
      if (serviceName == null) {
        throw new IllegalArgumentException("service name is missing");
      }
      services.add(serviceName);
    }
    return new IgnoreServicesFilter(services); 
  }

}
