/*
 * Builds the response observation for a SOAPConnection call from its fault flag. When collection
 * is requested, it also attaches the returned SOAP envelope as pretty-printed text.
 */
package com.raldevik.nanoagent.bi.messages;

import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.nanoagent.messaging.messages.BasicResponseMessage;
import com.raldevik.nanoagent.messaging.messages.MessageContentBase;
import com.raldevik.util.nanoagent.EndpointGenre;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

/**
 * Represents a BIP Soap response message sent by the agent to the observation
 * server.
 */
public class SoapResponseMessage extends BasicResponseMessage {

    public SoapResponseMessage(EndpointGenre genre, boolean fault, String url, SOAPMessage msg, AgentConfigurationBase config, 
            boolean collectMsg) throws SOAPException {
        super(genre);
        setIsFault(fault);
        
        // A null msg gives empty content, because SoapHelper.getString returns "" for null.
        if (collectMsg)
            content = new MessageContentBase(SoapHelper.getString(msg));
    }

}
