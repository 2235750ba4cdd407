package com.raldevik.nanoagent.wsdl;

/**
 * WSDL use 
 */
public class Use
{
	/** 
	 * value "encoded" for use in WSDL binding
	 */
	public static final Use ENCODED = new Use(0, "encoded");
	
	/** 
	 * value "literal" for use in WSDL binding
	 */
	public static final Use LITERAL = new Use(1, "literal");
	
	private final int _use;
	private final String _useStr;
	
	private Use(int use, String name)
	{
		_use = use;
		_useStr = name;
	}
	
	public String toString() { return _useStr; }
    
	public String getUseStr() { return _useStr; }
    	
	/**
	 * Equality compares only the numeric code; the string plays no part.
	 */
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (!(o instanceof Use))
		{
			return false;
		}
		Use use = (Use) o;
		if (_use != use._use)
		{
			return false;
		}
		return true;	
	}
	
	/**
	 * The code doubles as the hash, consistent with equals.
	 */
	public int hashCode()
	{
		return _use;
	}	
}
