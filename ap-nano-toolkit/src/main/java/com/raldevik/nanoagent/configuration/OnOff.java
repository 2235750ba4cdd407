/*
 * Represents an on/off switch as string-backed instances kept in one static map keyed by
 * lower-cased text. The map holds the ON and OFF constants plus any other value first seen by
 * getInstance. Lookups synchronize on that map and hand back the registered instance, so ==
 * comparison against ON and OFF works.
 */
package com.raldevik.nanoagent.configuration;

import com.raldevik.util.soa.utils.DeserializationException;
import com.raldevik.util.xml.QName;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class OnOff {
	/**
	 * Must precede the constants: each constructor adds itself here during static initialization.
	 */
	private static final Map elements = new HashMap();

	public static final OnOff ON = new OnOff("on", true);

	public static final OnOff OFF = new OnOff("off", true);

	private final String stringValue;

	private boolean _predefined;

	private OnOff(String stringValue, boolean predefined) {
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
			OnOff instance = (OnOff) elements.get(valueLowerCase);
			return instance != null && instance._predefined;
		}
	}

	/**
	 * Case-insensitive, so "On" returns ON. Unknown non-empty text is registered as a
	 * non-predefined instance and reused later; an empty string returns null.
	 */
	public static OnOff getInstance(String stringValue) throws DeserializationException {
		synchronized (elements) {
			String valueLowerCase = stringValue.toLowerCase();

			OnOff r = (OnOff) elements.get(valueLowerCase);
			if (r == null) {
				if ("".equals(stringValue)) {
					return null;
				}
				r = new OnOff(stringValue, false);
			}
			return r;
		}
	}

	public static Set getStringValues(){
		return getStringValues(true);
	}

	/**
	 * With true, only ON and OFF are reported; with false, values registered by getInstance are
	 * included.
	 */
	public static Set getStringValues(boolean wantOnlyPredefined){
		synchronized (elements) {
			Set strings = new HashSet();
			Iterator iter = elements.values().iterator();
			while (iter.hasNext()) {
				OnOff onOff = (OnOff)iter.next();
				if (wantOnlyPredefined && !onOff._predefined){
					continue;
				}
				strings.add(onOff.stringValue);
			}
			return strings;
		}
	}

	public static final QName s_schemaType = new QName("http://namespace.raldevik.com/amf", "OnOff");

	public QName getSchemaType() {
		return s_schemaType;
	}
}
