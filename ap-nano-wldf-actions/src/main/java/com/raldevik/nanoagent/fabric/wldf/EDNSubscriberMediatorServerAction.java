/*
 * Binds EDNSubscriberCommonServerAction's subscriber logic to the Mediator's handler and logger;
 * OnEvent only returns the HANDLER and LOGGER it inherits.
 */
package com.raldevik.nanoagent.fabric.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.fabric.bootstrap.EDNSubscriberMediatorServerInfo;

import java.util.logging.Logger;

@SuppressWarnings("unchecked")
public class EDNSubscriberMediatorServerAction {

  public static class OnEvent extends EDNSubscriberCommonServerAction implements
    EDNSubscriberMediatorServerInfo {

    public InvocationHandler getHandler() {
      return HANDLER;
    }

    public Logger getLogger() {
      return LOGGER;
    }


  }

}
