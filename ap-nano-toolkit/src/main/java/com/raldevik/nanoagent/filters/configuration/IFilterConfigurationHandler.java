package com.raldevik.nanoagent.filters.configuration;

import com.raldevik.nanoagent.filters.IMessageFilter;

import java.util.Map;

/**
 * Builds one filter from a property map; FilterFactory keeps one per format and filter type.
 */
public interface IFilterConfigurationHandler {

  /** 
   * Creates a filter from the given configuration. The format of the
   * configuration depends on the handler's implementation. 
   */
  IMessageFilter handleConfiguration(Map properties);
}
