package com.raldevik.nanoagent.bootstrap;

import java.io.OutputStream;

/**
 * A publisher of summary resource information.
 */
public interface StatusReport {
	
	/**
	 * Publish a name/value pair.
	 * @param name the name of the property
	 * @param value the value of the property
	 */
	public void add(String name, String value);
	
	/**
	 * Publish a name/value pair.
	 * @param name the name of the property
	 * @param value the value of the property
	 */
	public void add(String name, int value);
	
	/**
	 * Publish a name/value pair.
	 * @param name the name of the property
	 * @param value the value of the property
	 */
	public void add(String name, long value);
	
	/**
	 * Publish the status information as a string.
	 * @param out the print stream to which to publish the report
	 */
	public void publish(OutputStream out);
}
