/*
 * Builds the response counterpart for a Java call as a text/xml message. When content collection
 * is requested, its body is the return value rendered as an XML RPC response under the genre's
 * size and depth limits.
 */
package com.raldevik.nanoagent.java.messages;

import com.raldevik.nanoagent.java.xstream.ObjectToXmlConverter;
import com.raldevik.nanoagent.messaging.messages.BasicResponseMessage;
import com.raldevik.nanoagent.messaging.messages.MessageContentBase;
import com.raldevik.nanoagent.utils.ByteUtils;
import com.raldevik.nanoagent.utils.Utils;
import com.raldevik.util.nanoagent.EndpointGenre;

import java.util.Map;

public class JavaResponseMessage extends BasicResponseMessage
{
	
	public JavaResponseMessage(String operationName, 
							   String operationNs, 
							   Object result,
							   EndpointGenre epGenre,
							   Map extensionProps,
							   boolean getMsgContent)
	{
		super(epGenre);
		
		// Only operationName is checked; a null namespace or result is handed on to the converter.
		if (null == operationName) {
			throw new IllegalArgumentException("nullArgument=" + 
					"Argument passed is null, operationName");	
		}
		
		contentType = "text/xml";
		
		// When this is false, content stays unset and the result is never serialized.
		if (getMsgContent) {
			
			int sizeLimit = Utils.getSizeLimit(genre, extensionProps);
			int depthLimit = Utils.getDepthLimit(genre, extensionProps);
			
			 ObjectToXmlConverter converter =
				 new ObjectToXmlConverter(sizeLimit, depthLimit);
			 String content = 
			 		
			 		converter.constructRPCResponse(operationName, operationNs,
					result);

			 content = Utils.resolveJdkBug(content);
			 
			 // The body is encoded as UTF-8 to match the charset recorded in the content object.
			 byte[] bytes = ByteUtils.getBytesFromString(content, "UTF-8");
			 
			 this.content = new MessageContentBase(bytes, "UTF-8");
		}
	}
}
