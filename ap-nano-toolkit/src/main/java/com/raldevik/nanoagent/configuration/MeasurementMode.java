/*
 * Represents measurement modes as string-backed instances held in one static map keyed by
 * lower-cased text. The set holds the three predefined constants plus any value first seen by
 * getInstance. Lookups are synchronized on that map and return the registered instance, so callers
 * can compare instances with ==.
 */
package com.raldevik.nanoagent.configuration;

import com.raldevik.util.soa.utils.DeserializationException;
import com.raldevik.util.xml.QName;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MeasurementMode {
	/**
	 * Declared before the constants because static initializers run in order and each constructor
	 * registers itself here; declared later, the map would still be null while OFF, SIMPLE and MSG
	 * are built.
	 */
	private static final Map elements = new HashMap();

	public static final MeasurementMode OFF = new MeasurementMode("off", true);

	public static final MeasurementMode SIMPLE = new MeasurementMode("simple", true);

	public static final MeasurementMode MSG = new MeasurementMode("msg", true);

	private final String stringValue;

	private boolean _predefined;

	private MeasurementMode(String stringValue, boolean predefined) {
		this.stringValue = stringValue;
		this._predefined = predefined;
		String valueLowerCase = stringValue.toLowerCase();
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
			MeasurementMode instance = (MeasurementMode) elements.get(valueLowerCase);
			return instance != null && instance._predefined;
		}
	}

	/**
	 * Matches case-insensitively, so "MSG" returns MSG. An unknown non-empty value becomes a new
	 * non-predefined instance that the constructor registers, so the next call with the same text
	 * returns that instance. An empty string returns null, and a null argument throws
	 * NullPointerException from toLowerCase.
	 */
	public static MeasurementMode getInstance(String stringValue) throws DeserializationException {
		synchronized (elements) {
			String valueLowerCase = stringValue.toLowerCase();

			MeasurementMode r = (MeasurementMode) elements.get(valueLowerCase);
			if (r == null) {
				if ("".equals(stringValue)) {
					return null;
				}
				r = new MeasurementMode(stringValue, false);
			}
			return r;
		}
	}

	public static Set getStringValues(){
		return getStringValues(true);
	}

	/**
	 * With false, instances added through getInstance are included as well, in their original
	 * casing.
	 */
	public static Set getStringValues(boolean wantOnlyPredefined){
		synchronized (elements) {
			Set strings = new HashSet();
			Iterator iter = elements.values().iterator();
			while (iter.hasNext()) {
				MeasurementMode measurementMode = (MeasurementMode)iter.next();
				if (wantOnlyPredefined && !measurementMode._predefined){
					continue;
				}
				strings.add(measurementMode.stringValue);
			}
			return strings;
		}
	}

	public static final QName s_schemaType = new QName("http://namespace.raldevik.com/amf", "MeasurementMode");

	public QName getSchemaType() {
		return s_schemaType;
	}
}
