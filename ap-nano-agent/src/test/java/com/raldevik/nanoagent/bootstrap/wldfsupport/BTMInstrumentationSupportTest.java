package com.raldevik.nanoagent.bootstrap.wldfsupport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.logging.Logger;

import org.junit.BeforeClass;
import org.junit.Test;

import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;
import com.oracle.btm.repackaged.instrumentor.instrumentation.MonitorLocalHolder;
import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.plugins.AbstractFilterPreProcessor;

public class BTMInstrumentationSupportTest {

    public static class Shop {
        public int buy(String item, int count) {
            return count * 2;
        }
    }

    /** An around action of the tests: remembers what it saw. */
    public static class RecordingAction extends BTMAroundAction {
        static Object seenThis;
        static Object[] seenArgs;
        static Object seenResult;

        public Logger getLogger() {
            return Logger.getLogger("nano-test");
        }

        public void preProcess(LocalHolder holder, BTMActionState state) {
            seenThis = getThis(holder, state);
            seenArgs = new Object[] {getParam(holder, state, 0), getParam(holder, state, 1)};
            state.context = "started";
        }

        public void postProcess(LocalHolder holder, BTMActionState state, Throwable thrown) {
            seenResult = state.context + ":" + holder.ret;
        }

        protected InvocationHandler getInvocationHandler() {
            return null;
        }
    }

    @BeforeClass
    public static void setUp() {
        AbstractFilterPreProcessor.logger = Logger.getLogger("nano-test");
        Trace.BOOTSTRAP = AbstractFilterPreProcessor.logger;
        System.setProperty("ap.nano.unitTest", "true");
    }

    @Test
    public void aroundActionSeesThisArgumentsAndResult() throws Throwable {
        Shop shop = new Shop();
        LocalHolder holder = new LocalHolder();
        holder.jp = BTMInstrumentationSupport.createJoinPoint(Shop.class, "Shop.java", Shop.class.getName(), "buy",
                "(Ljava/lang/String;I)I", 20, null, false);
        holder.args = new Object[] {shop, "apple", 3};
        MonitorLocalHolder monitorHolder = new MonitorLocalHolder();
        monitorHolder.monitor = BTMInstrumentationSupport.getMonitor(Shop.class, RecordingAction.class.getName());
        holder.monitorHolder = new MonitorLocalHolder[] {monitorHolder};

        BTMInstrumentationSupport.preProcess(holder);
        holder.ret = shop.buy("apple", 3);
        BTMInstrumentationSupport.postProcess(holder);

        assertSame(shop, RecordingAction.seenThis);
        assertArrayEquals(new Object[] {"apple", 3}, RecordingAction.seenArgs);
        assertEquals("started:6", RecordingAction.seenResult);
    }
}
