package com.raldevik.nanoagent.fabric.handlers;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;
import com.raldevik.nanoagent.fabric.bootstrap.EDNCommonInfo;
import com.raldevik.nanoagent.fabric.bootstrap.EDNPublisherCommonClientInfo;
import com.raldevik.nanoagent.messaging.messages.IRequestMessage;
import com.raldevik.nanoagent.preprocessors.PreprocessorContext;

import javax.xml.namespace.QName;

import oracle.fabric.common.BusinessEvent;

/**
 * Java code publishing a business event: a one-way client call of the event, named after it, at
 * the event's address (apedn://edn-server/event/&lt;name&gt;). The publisher's caller goes into the
 * event, so the subscribers find it.
 */
public class EDNPublisherJavaClientHandler extends EDNHandlerBase {

    public EDNPublisherJavaClientHandler() {
        super("SOA_EDN");
    }

    @Override
    protected BusinessEvent getEvent(InvocationInfo info) {
        return (BusinessEvent) info.get(EDNPublisherCommonClientInfo.ARGS.BusinessEvent);
    }

    @Override
    protected void name(InvocationInfo info) {
        QName event = getEvent(info).getEventName();
        info.serviceName = event.getLocalPart();
        info.serviceNamespace = EDNCommonInfo.NAMESPACE_target + event.getLocalPart();
        info.operationNamespace = info.serviceNamespace;
        info.isOneWay = true;
    }

    @Override
    protected EDNCommonInfo.PROPS getCDIProperty() {
        return EDNCommonInfo.PROPS.PublisherCDI;
    }

    @Override
    protected String getEndpointAddress(InvocationInfo info) {
        return EDNCommonInfo.EVENT_BASE_URI + info.serviceName;
    }

    /** A client sets no caller of its own, so the one it has goes into the event here. */
    @Override
    protected IRequestMessage createRequestMessage(InvocationInfo info, PreprocessorContext pContext) throws Throwable {
        CallerDependencyInfo caller = getCDI(info);
        carryCDI(info, caller.dehydrate(caller.getGenreId()));
        return super.createRequestMessage(info, pContext);
    }
}
