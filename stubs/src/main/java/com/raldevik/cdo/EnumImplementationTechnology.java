// Stand-in for the common data objects' container implementation technologies.
package com.raldevik.cdo;

public enum EnumImplementationTechnology {
	JAVA("JAVA"), _NET(".NET"), UNKNOWN("UNKNOWN");

	private final String text;

	EnumImplementationTechnology(String text) {
		this.text = text;
	}

	public String toString() {
		return text;
	}

	/** @return the technology whose text or name matches, ignoring case; UNKNOWN if none does */
	public static EnumImplementationTechnology getInstance(String s) {
		for (EnumImplementationTechnology t : values()) {
			if (t.text.equalsIgnoreCase(s) || t.name().equalsIgnoreCase(s)) {
				return t;
			}
		}
		return UNKNOWN;
	}
}
