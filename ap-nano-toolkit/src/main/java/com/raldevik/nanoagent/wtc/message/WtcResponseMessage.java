/*
 * Builds a minimal successful response carrying the same synthetic SOAP body shape as the request.
 * The body is built only when content is requested.
 */
package com.raldevik.nanoagent.wtc.message;

import com.raldevik.nanoagent.messaging.messages.BasicResponseMessage;
import com.raldevik.nanoagent.messaging.messages.MessageContentBase;
import com.raldevik.nanoagent.utils.Utils;
import com.raldevik.nanoagent.wtc.utils.WtcMessageUtils;
import com.raldevik.util.nanoagent.EndpointGenre;

public class WtcResponseMessage extends BasicResponseMessage {
    /**
     * Public constructor.  This is a response message that contains only the minimum viable bits.
     */
    public WtcResponseMessage(final String operationName,
                               final String operationNamespace,
                               final EndpointGenre genre,
                               final boolean getMsgContent) {
        super(genre);
        addMessageHeader("ap:soapify", Boolean.TRUE.toString());

        // Validate the arguments.
        if (operationName == null) {
            // A null operation name is rejected here, after the soapify header has already been
            // added.
            throw new IllegalArgumentException("nullArgument=Argument passed is null, operationName");
        }

        contentType = "text/xml";

        if (getMsgContent) {
            // This constructor adds no ECID itself, so the body holds whatever getECIDHeader()
            // returns for this response. MessageFormat writes null as "null".
            String content = WtcMessageUtils.generateSoapBody(operationName, operationNamespace, getECIDHeader());
            content = Utils.resolveJdkBug(content);
            this.content = new MessageContentBase(content);
        }
    }
}
