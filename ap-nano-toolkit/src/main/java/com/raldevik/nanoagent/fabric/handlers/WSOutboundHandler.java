package com.raldevik.nanoagent.fabric.handlers;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.fabric.bootstrap.WSOutboundInfo;
import com.raldevik.nanoagent.messaging.messages.IRequestMessage;
import com.raldevik.nanoagent.preprocessors.PreprocessorContext;
import com.raldevik.util.nanoagent.ServiceGenre;

/**
 * A composite's one-way SOAP send from its entry binding (an asynchronous reply), at the address
 * it sends to. A send to the scheduler's callback service is named after that service, with the
 * message id the action found in its header as fingerprint.
 */
public class WSOutboundHandler extends FabricHandlerBase {

    public WSOutboundHandler() {
        super("SOA_WS", ServiceGenre.WEB_SERVICE, WSOutboundInfo.PARAM.address);
    }

    @Override
    protected IRequestMessage createRequestMessage(InvocationInfo info, PreprocessorContext pContext) throws Throwable {
        Object messageId = info.get(WSOutboundInfo.FP.fpOverride);
        if (messageId != null) {
            info.serviceName = WSOutboundInfo.ESS_CALLBACK_SERVICE_NAME;
            info.serviceNamespace = WSOutboundInfo.ESS_CALLBACK_SERVICE_NAMESPACE;
            info.operationName = WSOutboundInfo.ESS_CALLBACK_OPERATION_NAME;
            info.put("MESSAGE_ID", messageId);
        }
        return super.createRequestMessage(info, pContext);
    }
}
