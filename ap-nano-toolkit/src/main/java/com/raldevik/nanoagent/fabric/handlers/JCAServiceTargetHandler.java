package com.raldevik.nanoagent.fabric.handlers;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.fabric.bootstrap.JCAServiceTargetInfo;

/**
 * A message an adapter hands to a composite service. The adapter's outer call (on the record) and
 * its inner call (on the normalized message) share one invocation info: {@link Inner} reports the
 * request, {@link Outer} the reply or fault, or the request and fault itself when the inner call
 * never ran. The caller comes from the adapter message's header (INNER.callerCdiString).
 */
public abstract class JCAServiceTargetHandler extends FabricHandlerBase {

    protected JCAServiceTargetHandler() {
        super("SOA_JCA");
    }

    @Override
    protected String getCarriedCDI(InvocationInfo info) {
        return (String) info.get(JCAServiceTargetInfo.INNER.callerCdiString);
    }

    /** The handler of the adapter's call on the record. */
    public static class Outer extends JCAServiceTargetHandler {
    }

    /** The handler of the adapter's call on the normalized message. */
    public static class Inner extends JCAServiceTargetHandler {
    }
}
