/*
 * Builds a response trace message from an optional response record. It copies the record's
 * timestamp as end time, its fingerprint and any non-empty ECID header, and its payload when
 * collection is enabled.
 */
package com.raldevik.nanoagent.sdk.messages;

import com.raldevik.nanoagent.messaging.messages.BasicResponseMessage;
import com.raldevik.nanoagent.messaging.messages.MessageContentBase;
import com.raldevik.nanoagent.sdk.MessageInfo;
import com.raldevik.util.nanoagent.EndpointGenre;

public class ExternalResponseMessage extends BasicResponseMessage {
    
    /**
     * @param collectMessages true if this server is configured to collect
     * content of request and response messages.
     */
    public ExternalResponseMessage(EndpointGenre genre,
                                   MessageInfo responseMsg,
                                   boolean collectMessages) {
        super(genre);
        
        if (responseMsg != null) {
            endTime = responseMsg.getTimeStamp();
            fingerprint = responseMsg.getFingerprint();
            
            String ecid = responseMsg.getEcid();
            if (ecid != null && ecid.length() > 0) {
                addECIDHeader(ecid);
            }
            
            if (collectMessages) {
                String payload = responseMsg.getPayload();
                byte[] bytes = payload != null ? payload.getBytes() : new byte[0];
                content = new MessageContentBase(bytes, "UTF-8");
            }
            // Status 200 is set only when a response record was supplied; with a null record no
            // status is set here.
            setResponseStatus("200");
        }
    }

}
