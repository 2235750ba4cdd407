/*
 * Turns a Throwable into a fault response: the fault flag is set, the status is "-1", and the body
 * is a UTF-8 SOAP fault with code Method.InvocationFault.
 */
package com.raldevik.nanoagent.java.messages;

import com.raldevik.nanoagent.messaging.messages.BasicResponseMessage;
import com.raldevik.nanoagent.messaging.messages.MessageContentBase;
import com.raldevik.nanoagent.utils.ByteUtils;
import com.raldevik.nanoagent.utils.Utils;
import com.raldevik.util.nanoagent.EndpointGenre;

public class JavaFaultMessage extends BasicResponseMessage {
	
	public JavaFaultMessage(Throwable throwable, EndpointGenre epGenre) {
		super(epGenre);
		contentType = "text/xml";
		setIsFault(true);
		setResponseStatus("-1");

		// A null throwable gives an empty fault string, and the throwable itself is still passed
		// on as null.
		String faultMessage = (throwable == null ? ""
				: throwable.getLocalizedMessage());

		byte[] bytes = ByteUtils.getBytesFromString(
				Utils
						.createSOAPFault("Method.InvocationFault",
								faultMessage, throwable, false), "UTF-8");
		content = new MessageContentBase(bytes, "UTF-8");
	}

	
}
