/*
 * Lifecycle skeleton for appender containers: init, append and destroy check a CREATED, INITED or
 * DESTROYED state and delegate to the subclass's initInternal, appendInternal and destroyInternal.
 * Calls must come in the order init, any number of appends, then destroy, and a call in the wrong
 * state throws IllegalStateException. The container keeps its own copy of the list it is given,
 * and shutdown destroys the container if it is still initialized before shutting down every
 * appender in that list.
 */
package com.raldevik.nanoagent.appenders;

import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.messaging.core.DataHolder;
import com.raldevik.nanoagent.messaging.core.LifecycleState;
import com.raldevik.nanoagent.messaging.core.exception.InitializationException;
import com.raldevik.util.text.TextManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AppenderContainerBase implements IAppenderContainer
{
    protected static final Logger logger =
                Trace.getLogger(Trace.FunctionalArea.CHANNEL);
    protected static final TextManager errors = com.raldevik.nanoagent.Package.errors;

    /**
     * Copied from the constructor argument, so later changes to the caller's list have no effect;
     * subclasses may remove entries from it.
     */
    protected List appenders = new ArrayList();

    private LifecycleState currentState = LifecycleState.CREATED;

    public AppenderContainerBase(List appenders)
    {
        if (null == appenders) {
            throw new IllegalArgumentException(errors.getTextStrict("nullArgument",
                                                                    "appenders"));
        }
        this.appenders.addAll(appenders);
    }

    /**
     * Counts appends across all containers; each increment holds the class lock.
     */
    public static int appenderCounter = 0;
    
    public void append(DataHolder data) throws AppendException {
        // An append before init or after destroy fails here, before the counter moves.
        verifyState(LifecycleState.INITED);
        synchronized (AppenderContainerBase.class) {
            appenderCounter ++ ;
        }
        appendInternal(data);
    }

    protected abstract void appendInternal(DataHolder data)
            throws AppendException;

    public void init() throws InitializationException {
        if (logger.isLoggable(Level.FINEST)) {
            logger.log(Level.FINEST, "initializing");
        }
        verifyState(LifecycleState.CREATED);
        // If initInternal throws, the state stays CREATED, so init can be called again.
        initInternal();
        currentState = LifecycleState.INITED;
    }

    protected abstract void initInternal() throws InitializationException;

    public void destroy() {
        if (logger.isLoggable(Level.FINEST)) {
            logger.log(Level.FINEST, "cleaning up");
        }
        verifyState(LifecycleState.INITED);
        destroyInternal();
        currentState = LifecycleState.DESTROYED;
    }

    protected abstract void destroyInternal();

    public void shutdown() {
        // Destroy runs only in INITED state, since it would throw in any other.
        if (currentState == LifecycleState.INITED) {
            destroy();
        }
        for(Iterator iterator=appenders.iterator(); iterator.hasNext();)  {
            IMessageAppender iMessageAppender = (IMessageAppender) iterator.next();
            iMessageAppender.shutdown();
        }
    }

    public List getAppenders() {
        // A copy, so callers cannot change the container's list.
        return new ArrayList(appenders);
    }

    public boolean checkState(LifecycleState state) {
        return (currentState.equals(state));
    }

    private void verifyState(LifecycleState state) {
        if (!currentState.equals(state)) {
            // The message receives the current state and then the required state.
            throw new IllegalStateException(errors.getTextStrict("invalidState",
                    new LifecycleState[]{currentState, state}));
        }
    }
}
