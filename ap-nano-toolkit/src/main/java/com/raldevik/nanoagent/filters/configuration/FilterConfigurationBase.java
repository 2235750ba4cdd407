/*
 * Abstract base that stores a filter type string, set once through the subclass constructor and
 * read back with getType.
 */
package com.raldevik.nanoagent.filters.configuration;

public abstract class FilterConfigurationBase {

  protected String type; 
  
  protected FilterConfigurationBase(String type) {
    this.type = type;
  }
  
  public String getType() {
    return type; 
  }
}
