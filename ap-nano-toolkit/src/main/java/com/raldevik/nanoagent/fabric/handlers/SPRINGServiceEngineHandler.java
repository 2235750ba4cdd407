package com.raldevik.nanoagent.fabric.handlers;

/**
 * A call from the fabric into a Spring component; discovery sends the WSDL of its Java interface.
 */
public class SPRINGServiceEngineHandler extends FabricHandlerBase {

    public SPRINGServiceEngineHandler() {
        super("SOA_SPRING");
    }
}
