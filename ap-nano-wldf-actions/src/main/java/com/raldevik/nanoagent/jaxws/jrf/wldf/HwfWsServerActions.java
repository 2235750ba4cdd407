package com.raldevik.nanoagent.jaxws.jrf.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.jaxws.jrf.bootstrap.HwfWsCommonInfo;

import java.util.logging.Logger;

public class HwfWsServerActions {

    // Same server-side processing as JRF, but reporting through the
    // HWF WS logger and invocation handler.
    public static class ProcessMessage
            extends JrfServerActions.ProcessMessage
            implements HwfWsCommonInfo {


        /**
         * Overriding both accessors is enough, because the inherited preProcess and postProcess
         * get the logger and handler only through these methods.
         */
        @Override
        public Logger getLogger() {
            return HwfWsCommonInfo.LOGGER;
        }

        @Override
        protected InvocationHandler getInvocationHandler() {
            return HwfWsCommonInfo.HANDLER;
        }
    }
}
