/*
 * Checked exception for WSDL retrieval failures, carrying a message, a cause, or both.
 */
package com.raldevik.nanoagent.wsdl;

public class WSDLFetchException extends Exception
{
	public WSDLFetchException(String msg)
	{
		super(msg);
	}
	public WSDLFetchException(String msg, Throwable cause)
	{
		super(msg, cause);
	}
	public WSDLFetchException(Throwable cause)
	{
		super(cause);
	}	
}
