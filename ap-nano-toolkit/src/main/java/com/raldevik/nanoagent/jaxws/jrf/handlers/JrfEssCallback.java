package com.raldevik.nanoagent.jaxws.jrf.handlers;

/**
 * This interface denotes ESS call-backs. It is used during discovery to map the PortType,
 *   Binding and Port names of ESS call-back services.
 */
public interface JrfEssCallback
{
    /**
     * JrfHandler refers to this method by its name, "invoke", when building the ESS discovery
     * context, so keep the two in step.
     */
    public void invoke(Object essMessage);
}
