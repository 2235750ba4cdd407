package com.raldevik.nanoagent.messaging.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.raldevik.msglog.MessageLogEntry;
import com.raldevik.msglog.MsgTrafficLogUtilities;
import com.raldevik.nanoagent.messaging.messages.BasicResponseMessage;
import com.raldevik.nanoagent.messaging.messages.MessageContentBase;
import com.raldevik.util.nanoagent.EndpointGenre;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class DataHolderExchangeTest {

    @Test
    public void packedExchangeSplitsBackIntoRequestAndResponse() throws Exception {
        Map req = new HashMap();
        req.put("ap:requestID", "r-1");
        req.put("ap:entryType", "REQUEST");
        Map resp = new HashMap();
        resp.put("ap:entryType", "RESPONSE");
        MessageLogEntry packed = MsgTrafficLogUtilities.packRequestResponse(
                req, "<in/>".getBytes(StandardCharsets.UTF_8), "", resp, "<out/>".getBytes(StandardCharsets.UTF_8), "urn:act");

        DataHolder exchange = new DataHolder(packed.getProps(), new MessageContentBase(packed.getData(), "UTF-8"));
        exchange.addProperty("ap:entryType", "EXCHANGE");
        ArrayList parts = exchange.getRequestResponse();

        DataHolder request = (DataHolder) parts.get(0);
        DataHolder response = (DataHolder) parts.get(1);
        assertEquals("r-1", request.getPropertyValue("ap:requestID"));
        assertEquals("<in/>", new String(request.getContent().getBytesContent(), StandardCharsets.UTF_8));
        assertEquals("<out/>", new String(response.getContent().getBytesContent(), StandardCharsets.UTF_8));
        assertEquals("urn:act", response.getPropertyValue("ap:soapAction"));
    }

    @Test
    public void contextOfAResponseAloneCollectsNoMessages() {
        assertFalse(new MessageContextBase(new BasicResponseMessage(EndpointGenre.JAVA), "r-1").shouldCollectMessages());
    }
}
