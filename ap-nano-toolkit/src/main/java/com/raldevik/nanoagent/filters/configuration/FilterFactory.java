/*
 * Singleton registry that turns a configuration into an IMessageFilter through a two-level map:
 * the configuration format selects an inner map, and the filter type selects a handler there. The
 * constructor pre-registers the two XML handlers. createFilter then hands the caller's properties
 * to the chosen handler, which builds the filter.
 */
package com.raldevik.nanoagent.filters.configuration;

import com.raldevik.nanoagent.filters.IMessageFilter;

import java.util.HashMap;
import java.util.Map;

/**
 * Class to handle configuring a filter from a given configuration.
 *
 */
public final class FilterFactory {

  /**
   * Created eagerly when the class loads, so getFactory only returns this instance and the
   * constructor's registrations are already in place.
   */
  private static FilterFactory factory = new FilterFactory();

  //Filters
  public static final String FILTER_ELEMENT = "FILTER_ELEMENT";
  
  public static final String XML_HOST_MAPPER_CONFIG = "urn:nanoagent.ap.filters.types.HostMapper";
  public static final String XML_IGNORE_SERVICES_CONFIG = "urn:nanoagent.ap.filters.types.IgnoreServices";
  //Configuration representation formats
  public static final String XML_CONFIG = "XML";

  private Map handlers = null;

  private FilterFactory() {
    handlers = new HashMap();
    //Register all the handlers
    //XML Handlers
    registerFilterConfigurationHandler(XML_CONFIG, XML_HOST_MAPPER_CONFIG, new XmlHostMapperConfigurationHandler());
    registerFilterConfigurationHandler(XML_CONFIG, XML_IGNORE_SERVICES_CONFIG, new XmlIgnoreServicesConfigurationHandler());
    
  }
  public static synchronized FilterFactory getFactory() {
    return factory;
  }

  public void registerFilterConfigurationHandler(String configurationType, String filterType,
      IFilterConfigurationHandler handler) {
    // The inner map is created on first use for a format; registering the same filter type again
    // replaces the earlier handler.
    Map filters = (Map)handlers.get(configurationType);
    if (null == filters) {
      filters = new HashMap();
    }
    filters.put(filterType, handler);
    handlers.put(configurationType, filters);
  }
  public IMessageFilter createFilter(String configurationType, String filterType, Map configProperties) {
    Map filters = (Map)handlers.get(configurationType);
    IFilterConfigurationHandler handler = (IFilterConfigurationHandler)filters.get(filterType);
    // An unregistered filter type within a known format is reported as IllegalArgumentException.
    if (handler == null) {
      throw new IllegalArgumentException("No filter configuration handler found for type "+ filterType);
    }
    // The handler alone interprets the properties; the XML handlers read a DOM Element stored
    // under FILTER_ELEMENT.
    return handler.handleConfiguration(configProperties);
  }
}
