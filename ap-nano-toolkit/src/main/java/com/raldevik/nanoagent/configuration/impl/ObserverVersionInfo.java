/*
 * Adds localized lookups to the base class, turning its description and info keys into text from
 * the version package's text manager.
 */
package com.raldevik.nanoagent.configuration.impl;

import com.raldevik.util.soa.utils.Utilities;

import java.util.Map;

public class ObserverVersionInfo
    extends ObserverVersionInfo_Base
{
  public ObserverVersionInfo(Map valuesMap) {
    super(valuesMap);
  }

  public ObserverVersionInfo() {
    this(Utilities.emptyMap());
  }

  private static com.raldevik.util.text.TextManager text = com.raldevik.nanoagent.configuration.version.Package.text;

  public String getDescriptionText() {
    String key = getDescKey();
    try {
      return text.getTextStrict(key);
    }
    catch (java.util.MissingResourceException e) {
      return "Unknown observer description key - " + key;
    }
  }

  public String getInfoText() {
    String key = getInfoKey();
    // An empty key or a missing resource yields an empty string, whereas a missing description key
    // yields a message that names the key.
    if (!com.raldevik.util.StringUtil.isEmpty(key)) {
      try {
        return text.getTextStrict(key);
      }
      catch (java.util.MissingResourceException e) {
        return "";
      }
    } else {
      return "";
    }
  }

}
