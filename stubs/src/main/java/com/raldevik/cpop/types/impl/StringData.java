// Stand-in for the monitor protocol's string value.
package com.raldevik.cpop.types.impl;

public class StringData {
	private String value;

	public String getValue() { return value; }
	public void setValue(String value) { this.value = value; }
}
