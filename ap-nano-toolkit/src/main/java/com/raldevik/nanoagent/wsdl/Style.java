package com.raldevik.nanoagent.wsdl;

/**
 * WSDL style 
 */
public class Style
{	
	/** 
	 * value "rpc" for use in WSDL binding
	 */
	public static final Style RPC = new Style(0, "rpc");
	
	/** 
	 * value "document" for use in WSDL binding
	 */
	public static final Style DOCUMENT = new Style(1, "document");
	
	/** 
	 * value "wrapped" for use in WSDL binding
	 */
	public static final Style WRAPPED = new Style(2, "wrapped");	
	
	
	private final int _style;
	private final String _styleStr;
	
	private Style(int style, String styleStr)
	{
		_style = style;
		_styleStr = styleStr;
	}
	
	public String toString() { return _styleStr; }
    
	public String getStyleStr() { return _styleStr; }
    	
	/**
	 * Equality rests on the numeric code alone, never the string, so constants with the same code
	 * compare equal.
	 */
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (!(o instanceof Style))
		{
			return false;
		}
		Style style = (Style) o;
		if (_style != style._style)
		{
			return false;
		}
		return true;	
	}
	
	/**
	 * Returns the code so that equal styles share a hash.
	 */
	public int hashCode()
	{
		return _style;
	}	
}
