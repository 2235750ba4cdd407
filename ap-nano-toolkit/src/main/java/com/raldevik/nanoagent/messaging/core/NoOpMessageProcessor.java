/*
 * Provides a message processor that keeps no message data and only steps through a small state
 * machine driven by the configured Mode. It starts in NEEDS_REQUEST. With Mode.OFF the request
 * steps move it to DONE; otherwise processRequest moves it to NEEDS_RESPONSE. Either response step
 * ends it in DONE. Each instance also takes a sequential id from a shared static counter.
 */
package com.raldevik.nanoagent.messaging.core;

import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.messaging.configuration.Mode;
import com.raldevik.nanoagent.messaging.messages.IRequestMessage;
import com.raldevik.nanoagent.messaging.messages.IResponseMessage;
import com.raldevik.nanoagent.preprocessors.PreprocessorContext;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 由拦截器部署但配置为不执行任何操作使用。
 * 它不跟踪消息。
 */
public class NoOpMessageProcessor implements IMessageProcessor
{
    /**
     * This one shared String also serves as the lock that guards curr_id across all instances.
     */
    private static final String CLASS_NAME = NoOpMessageProcessor.class.getName();

    private static final Logger logger = Trace.getLogger(Trace.FunctionalArea.PROCESSING);

    private MessageProcessorState state;
    /**
     * The constructor replaces this OFF default with its argument.
     */
    private Mode currentMode = Mode.OFF;  // 模式设置为观测探针的配置模式。
    private int id; // int to make results of comparison faster

    /**
     * Next id to hand out; it is incremented under the CLASS_NAME lock and wraps to negative
     * values after Integer.MAX_VALUE.
     */
    private static int curr_id = 0;

    /************************************************************************************
     * 公共方法
    ************************************************************************************ */

    public NoOpMessageProcessor(Mode currentMode)
    {
        state = MessageProcessorState.NEEDS_REQUEST;

        this.currentMode = currentMode;

        // The lock makes read-and-increment atomic: two threads constructing at once get, for
        // example, 0 and 1 rather than both getting 0.
        synchronized (CLASS_NAME)
        {
            id = curr_id++;
        }
    }

    /**
     *<code>getId</code> 返回消息处理器的编号。
     */
    public int getId() { return this.id; }

    /**
     *<code>getState</code> 返回消息处理器的状态。
     *
     *          <p><strong>Description</strong><br>
     *          如果可以处理消息，则返回<code>NEEDS_REQUEST</code>或<code>NEEDS_RESPONSE。</code>
     *          如果不是，则返回<code>DONE。</code><br>
     *</p>
     */
    public MessageProcessorState getState() { return this.state; }

    /**
     * <code>processRequest</code> 处理消息。
     *          <p><strong>Description</strong><br>
     *          基于 Mode 返回Message处理器的状态：
     *      Mode 为 OFF 时返回<code>DONE</code>，否则返回<code>NEEDS_RESPONSE。</code><br>
     *</p>
     *          @param request The Message to report on
     */
    public MessageProcessorState processRequest(IRequestMessage request)
    {
        if (logger.isLoggable(Level.FINE))
        { logger.log(Level.FINE, CLASS_NAME + " processRequest"); }

        // Any mode other than OFF waits for a response.
        if (this.currentMode == Mode.OFF)
        { this.state = MessageProcessorState.DONE;
        }
        else
        { this.state = MessageProcessorState.NEEDS_RESPONSE;
        }

        return this.state;
    }

    /**
     * <code>processResponse</code> 处理消息。
     *          <p><strong>Description</strong><br>
     *          返回消息处理器的状态为<code>DONE</code>。
     *</p>
     *          @param response The Message to report on
     */
    public MessageProcessorState processResponse(IResponseMessage response)
    {
        if (logger.isLoggable(Level.FINE))
        { logger.log(Level.FINE, CLASS_NAME + " processResponse"); }

        this.state = MessageProcessorState.DONE;

        return this.state;
    }

    public MessageProcessorState preprocessRequest(PreprocessorContext preprocessorContext) // observer stuff
    {
        if (logger.isLoggable(Level.FINE))
        { logger.log(Level.FINE, CLASS_NAME + " preprocessRequest"); }

        // Unlike processRequest, a non-OFF mode leaves the state unchanged, so a processor still
        // in NEEDS_REQUEST stays there.
        if (this.currentMode == Mode.OFF)
            this.state = MessageProcessorState.DONE;

        return this.state;
    }

    public MessageProcessorState preprocessResponse(PreprocessorContext preprocessorContext) // observer stuff
    {
        if (logger.isLoggable(Level.FINE))
            logger.log(Level.FINE, CLASS_NAME + " preprocessResponse");

        // Ends the processor whatever the mode.
        this.state = MessageProcessorState.DONE;

        return this.state;
    }

    /**
     * Always false, so no messages are gathered for this processor.
     */
    public boolean shouldCollectMessages()  { return false; } // observer stuff
}
