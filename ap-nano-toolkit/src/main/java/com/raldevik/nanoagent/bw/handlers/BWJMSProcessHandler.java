package com.raldevik.nanoagent.bw.handlers;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bw.bootstrap.BWAspectContext;
import com.raldevik.nanoagent.bw.bootstrap.BWConsts;
import com.raldevik.nanoagent.bw.bootstrap.BWInput;
import com.raldevik.nanoagent.bw.bootstrap.BWJMSUtils;
import com.raldevik.nanoagent.bw.bootstrap.IJmsOperations;
import com.raldevik.nanoagent.messaging.messages.IRequestMessage;
import com.raldevik.nanoagent.preprocessors.PreprocessorContext;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.nanoagent.ServiceGenre;
import com.tibco.bw.plugin.config.ConfigProps;

import org.gxml.sa.GxProcessingContext;

/**
 * A JMS receiver that got a message: a one-way request to the configured destination, with the
 * message's body and its JMS message ID.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class BWJMSProcessHandler extends BWBaseHandler {

    public BWJMSProcessHandler() {
        super(EndpointGenre.BW_JMS, ServiceGenre.MESSAGING);
    }

    protected String describe(InvocationInfo info, BWAspectContext process, BWInput input, GxProcessingContext gpc) {
        String destination = (String) info.get(BWConsts.JMS_DESTINAMTION_NAME);
        describeJms(info, InvocationInfo.SERVER, destination);
        info.put(BWConsts.JMS_MESSAGE_ID, BWJMSUtils.getJMSMessageID(input.getInput(), gpc));
        return BWJMSUtils.getJMSMessageContent(input.getInput(), gpc);
    }

    /**
     * A one-way processOneway of the destination at the connection's URL, e.g. jms://localhost:7222/orders.
     */
    protected void describeJms(InvocationInfo info, String mode, String destination) {
        describe(info, mode, IJmsOperations.class, "processOneway", destination);
        info.isOneWay = true;
        String url = BWJMSUtils.getJMSURL((ConfigProps) info.get(BWConsts.JMS_URL));
        info.put(REQUEST_URL, "jms" + url.substring(url.indexOf(':')) + "/" + destination);
    }

    protected IRequestMessage createRequestMessage(InvocationInfo info, PreprocessorContext requestPContext)
            throws Throwable {
        IRequestMessage request = super.createRequestMessage(info, requestPContext);
        String messageId = (String) info.get(BWConsts.JMS_MESSAGE_ID);
        if (messageId != null) {
            request.addMessageHeader("raldevikObservedMessageHeader:JMSMessageID", messageId);
        }
        return request;
    }
}
