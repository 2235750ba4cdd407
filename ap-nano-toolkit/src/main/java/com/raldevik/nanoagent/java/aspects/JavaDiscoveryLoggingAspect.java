package com.raldevik.nanoagent.java.aspects;

import com.raldevik.util.Utils;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.nanoagent.ServiceGenre;

import java.util.logging.Level;

import org.codehaus.aspectwerkz.joinpoint.JoinPoint;

/**
 * JavaDiscoveryLoggingAspect for sending discovery messages for intercepted Java classes.
 *
 */
public class JavaDiscoveryLoggingAspect extends BaseDiscoveryLoggingAspect {
    public JavaDiscoveryLoggingAspect() {
        // Intercepted Java classes are reported as remote-object services.
        super(EndpointGenre.JAVA, ServiceGenre.REMOTE_OBJECT);
    }

    /**
     * Perform discovery logging
     *
     * @param joinPoint the join point being captured
     * @throws Throwable declared for the aspect framework
     */
    public void logDiscovery(final JoinPoint joinPoint) throws Throwable {
        try {
            // Discovery is based on the class of the "this" object of the invocation
            Object thisObj = joinPoint.getRtti().getThis();
            // With no this object, as for a static member, nothing is discovered for this call.
            if (thisObj == null) {

                logger.log(Level.FINEST, com.raldevik.nanoagent.Package.errors.getTextStrict("discovery-error",
                    new Object[]{EndpointGenre.JAVA, getClass().getName()}));
                return;
            }

            // The runtime class is used, so a subclass is discovered under its own name.
            doDiscovery(thisObj.getClass());
        } catch (Throwable e) {
            // Errors are logged and never reach the intercepted code.
            logger.log(Level.WARNING, errors.getTextStrict("discovery-message-error", Utils.getDetailedErrorMessage(e)));
            logger.log(Level.WARNING, errors.getTextStrict("stackTrace") + Utils.getErrorStackTrace(e));
        }
    }
}
