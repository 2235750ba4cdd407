package com.raldevik.nanoagent.java.bootstrap.rmi;

/**
 * Holds only an inlined constant, so reading TARGET never initializes a subinterface or acquires
 * its handler.
 */
public interface RmiCommonInfo {
	/** RMI target object.  */
	public static final String TARGET = "target";
}
