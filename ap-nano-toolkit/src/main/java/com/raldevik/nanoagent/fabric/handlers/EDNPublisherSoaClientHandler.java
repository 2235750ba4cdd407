package com.raldevik.nanoagent.fabric.handlers;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.fabric.bootstrap.EDNPublisherCommonClientInfo;

import oracle.fabric.blocks.event.ComponentId;

/**
 * A composite's component publishing a business event: as the Java client, with the publishing
 * component (composite DN/component) as the client address.
 */
public class EDNPublisherSoaClientHandler extends EDNPublisherJavaClientHandler {

    @Override
    protected String getClientAddress(InvocationInfo info) {
        ComponentId component = (ComponentId) info.get(EDNPublisherCommonClientInfo.ARGS.ComponentId);
        return component.getCompositeDN() + "/" + component.getComponentName();
    }
}
