/*
 * Supplies the JCA handler and logger constants from JCAReferenceTargetInfo to
 * BaseReferenceTargetAction through two overrides, adding no other logic.
 */
package com.raldevik.nanoagent.fabric.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.fabric.bootstrap.JCAReferenceTargetInfo;

import java.util.logging.Logger;

public class JCAReferenceTargetAction extends BaseReferenceTargetAction
  implements JCAReferenceTargetInfo
{
  public InvocationHandler getHandler()
  {
    return JCAReferenceTargetInfo.HANDLER;
  }

  public Logger getLogger()
  {
    return JCAReferenceTargetInfo.LOGGER;
  }
}
