package com.raldevik.nanoagent.appenders;

/**
 * Indicates the combinator to use when there are multiple 
 * strings available to reconstruct the original request message.
 */
public class Combinator {
	/**
	 * These three are the only instances. The private constructor makes identity comparison
	 * enough.
	 */
	public static final Combinator AND = new Combinator("AND");
	public static final Combinator OR  = new Combinator("OR");
	public static final Combinator MTO = new Combinator("MTO");
	
	private final String combinatorString;
	
	private Combinator(String s) {
		this.combinatorString = s;
	}
	public String getCombinatorString() {
		return combinatorString;
	}
	public String toString() {
		return combinatorString;
	}
}
