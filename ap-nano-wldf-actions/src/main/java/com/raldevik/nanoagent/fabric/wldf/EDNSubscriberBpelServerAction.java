/*
 * Binds the shared subscriber logic of EDNSubscriberCommonServerAction to the BPEL subscriber's
 * handler and logger; OnEvent adds nothing but these two getters.
 */
package com.raldevik.nanoagent.fabric.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.fabric.bootstrap.EDNSubscriberBpelServerInfo;

import java.util.logging.Logger;

@SuppressWarnings("unchecked")
public class EDNSubscriberBpelServerAction {

  public static class OnEvent extends EDNSubscriberCommonServerAction implements
    EDNSubscriberBpelServerInfo {

    public InvocationHandler getHandler() {
      return HANDLER;
    }

    public Logger getLogger() {
      return LOGGER;
    }

  }

}
