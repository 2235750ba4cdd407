/*
 * Extends the bootstrap invocation handler with two string-to-string methods, base64Encode and
 * base64Decode.
 */
package com.raldevik.nanoagent.jaxrs.weblogic.bootstrap;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;

public interface IJaxrsInvocationHandler extends InvocationHandler
{
	public String base64Encode( String encodeString );
	public String base64Decode( String decodeString );
}
