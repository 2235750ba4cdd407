package com.raldevik.nanoagent.bw.messages;

import com.raldevik.nanoagent.messaging.messages.BasicResponseMessage;
import com.raldevik.nanoagent.messaging.messages.MessageContentBase;
import com.raldevik.nanoagent.utils.ByteUtils;
import com.raldevik.util.nanoagent.EndpointGenre;

/**
 * Response of a process activity: its output XML as given, or a fault the activity replied with.
 */
public class BWResponseMessage extends BasicResponseMessage {

    public BWResponseMessage(EndpointGenre genre, String xml, boolean collectMessages, boolean fault) {
        super(genre);
        if (collectMessages) {
            content = new MessageContentBase(ByteUtils.getBytesFromString(xml, "UTF-8"), "UTF-8");
        }
        if (fault) {
            setIsFault(true);
            setResponseStatus("-1");
        }
    }
}
