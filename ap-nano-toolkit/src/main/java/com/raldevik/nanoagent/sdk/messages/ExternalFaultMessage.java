/*
 * Builds a fault trace message that always has fault status 500 and XML content type. When a
 * response record is given, it takes that record's timestamp as end time, its fingerprint and any
 * non-empty ECID header, and also its payload when message collection is on.
 */
package com.raldevik.nanoagent.sdk.messages;

import com.raldevik.nanoagent.messaging.messages.BasicResponseMessage;
import com.raldevik.nanoagent.messaging.messages.MessageContentBase;
import com.raldevik.nanoagent.sdk.MessageInfo;
import com.raldevik.util.nanoagent.EndpointGenre;

public class ExternalFaultMessage extends BasicResponseMessage {
    /**
     * @param collectMessages true if this server is configured to collect
     * content of request and response messages.
     */
    public ExternalFaultMessage(EndpointGenre genre,
                                MessageInfo responseMsg,
                                boolean collectMessages) {
        super(genre);
        
        contentType = "text/xml";
        setIsFault(true);
        setResponseStatus("500");

        if (responseMsg != null) {
            endTime = responseMsg.getTimeStamp();
            fingerprint = responseMsg.getFingerprint();
            
            String ecid = responseMsg.getEcid();
            if (ecid != null && ecid.length() > 0) {
                addECIDHeader(ecid);
            }
            
            if (collectMessages) {
                String payload = responseMsg.getPayload();
                // A null payload becomes empty content instead of leaving content unset.
                byte[] bytes = payload != null ? payload.getBytes() : new byte[0];
                content = new MessageContentBase(bytes, "UTF-8");
            }
        }
    }

}
