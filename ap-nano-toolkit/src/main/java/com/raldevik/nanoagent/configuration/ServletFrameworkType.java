/*
 * Represents a servlet framework kind as string-backed instances held in one static map keyed by
 * lower-cased text. The predefined ADF and URL constants keep their upper-case spelling for
 * toString. Any other non-empty value passed to getInstance is registered as a non-predefined
 * instance. All lookups synchronize on the map and return the registered instance, so instances
 * can be compared with ==.
 */
package com.raldevik.nanoagent.configuration;

import com.raldevik.util.soa.utils.DeserializationException;
import com.raldevik.util.xml.QName;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ServletFrameworkType {
	/**
	 * Declared ahead of ADF and URL because their constructors insert into it during static
	 * initialization.
	 */
	private static final Map elements = new HashMap();

	public static final ServletFrameworkType ADF = new ServletFrameworkType("ADF", true);

	public static final ServletFrameworkType URL = new ServletFrameworkType("URL", true);

	private final String stringValue;

	private boolean _predefined;

	private ServletFrameworkType(String stringValue, boolean predefined) {
		this.stringValue = stringValue;
		this._predefined = predefined;
		String valueLowerCase = stringValue.toLowerCase();
		// The key is lower-cased while stringValue keeps its case, so "ADF" is stored under "adf"
		// but still prints as "ADF".
		elements.put(valueLowerCase, this);
	}

	public String toString() {
		return stringValue;
	}

	public boolean isPredefined() {
		return _predefined;
	}

	public static boolean isPredefined(String value) {
		synchronized (elements) {
			String valueLowerCase = value.toLowerCase();
			ServletFrameworkType instance = (ServletFrameworkType) elements.get(valueLowerCase);
			return instance != null && instance._predefined;
		}
	}

	/**
	 * Example: "url" lower-cases to the existing key and returns URL, whose toString is "URL".
	 * Unknown non-empty text creates and registers a non-predefined instance; an empty string
	 * returns null.
	 */
	public static ServletFrameworkType getInstance(String stringValue) throws DeserializationException {
		synchronized (elements) {
			String valueLowerCase = stringValue.toLowerCase();

			ServletFrameworkType r = (ServletFrameworkType) elements.get(valueLowerCase);
			if (r == null) {
				if ("".equals(stringValue)) {
					return null;
				}
				r = new ServletFrameworkType(stringValue, false);
			}
			return r;
		}
	}

	public static Set getStringValues(){
		return getStringValues(true);
	}

	/**
	 * Returns the original spellings; with false, values registered by getInstance are included.
	 */
	public static Set getStringValues(boolean wantOnlyPredefined){
		synchronized (elements) {
			Set strings = new HashSet();
			Iterator iter = elements.values().iterator();
			while (iter.hasNext()) {
				ServletFrameworkType servletFrameworkType = (ServletFrameworkType)iter.next();
				if (wantOnlyPredefined && !servletFrameworkType._predefined){
					continue;
				}
				strings.add(servletFrameworkType.stringValue);
			}
			return strings;
		}
	}

	public static final QName s_schemaType = new QName("http://namespace.raldevik.com/amf", "ServletFrameworkType");

	public QName getSchemaType() {
		return s_schemaType;
	}
}
