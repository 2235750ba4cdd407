package com.raldevik.nanoagent.java.aspects;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.java.handlers.JavaInvocationHandler;
import com.raldevik.util.nanoagent.EndpointGenre;

import java.lang.reflect.Method;
import java.util.logging.Level;

import org.codehaus.aspectwerkz.joinpoint.JoinPoint;
import org.codehaus.aspectwerkz.joinpoint.MethodRtti;

/**
 * JavaLoggingAspect for capturing Java invocations.  The aspects are used to intercept the code
 * of the class it cuts.
 *
 */
public class JavaLoggingAspect extends BaseJavaAspect {
    /**
     * Set here so the null-handler check in logInvocation passes.
     */
    public JavaLoggingAspect() {
        handler = new JavaInvocationHandler();
    }

    /**
     * Builds the invocation info for a Java method invocation.
     */
    protected InvocationInfo populateInvocationInfo(JoinPoint joinPoint) {
        // Assumes a method join point. Any other kind fails this cast, and logInvocation logs the
        // error and proceeds untracked.
        MethodRtti rtti = (MethodRtti) joinPoint.getRtti();

        Object target = rtti.getThis();

        // fall back to the declaring type when there is no "this" object
        Class targetClass = (target != null) ? target.getClass() : rtti.getDeclaringType();

        if (targetClass == null) {
            if (logger.isLoggable(Level.FINEST)) {
                logger.log(Level.FINEST, com.raldevik.nanoagent.Package.errors.getTextStrict("null-class-java-logging"));
            }
            // A null result makes logInvocation proceed without calling the handler.
            return null;
        }

        Method method = rtti.getMethod();
        if (method == null) {
            if (logger.isLoggable(Level.FINEST)) {
                logger.log(Level.FINEST, com.raldevik.nanoagent.Package.errors.getTextStrict("null-method-logging",
                        new Object[]{EndpointGenre.JAVA.getShortGenreId(), targetClass.getName()}));
            }
            return null;
        }

        InvocationInfo info = new InvocationInfo(method.getName(), rtti.getParameterValues(), rtti.getParameterTypes(),
                targetClass, getDetectionMode());

        return info;
    }

    /**
     * Subclasses may override this to report a different detection mode.
     */
    protected String getDetectionMode() {
        return "CLIENT_SERVER";
    }
}
