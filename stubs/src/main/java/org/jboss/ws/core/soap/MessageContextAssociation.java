// Stand-in for the web-service stack's message context association: each thread's stack of message contexts.
package org.jboss.ws.core.soap;

import java.util.ArrayDeque;
import java.util.Deque;

public class MessageContextAssociation {
    private static final ThreadLocal<Deque<Object>> CONTEXTS = ThreadLocal.withInitial(ArrayDeque::new);

    public static void pushMessageContext(Object context) {
        CONTEXTS.get().push(context);
    }

    public static Object peekMessageContext() {
        return CONTEXTS.get().peek();
    }

    public static Object popMessageContext() {
        return CONTEXTS.get().poll();
    }
}
