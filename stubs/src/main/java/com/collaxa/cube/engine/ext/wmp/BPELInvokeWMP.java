// Stand-in for the process engine's invoke activity performer: a callback completes a non-blocking invoke.
package com.collaxa.cube.engine.ext.wmp;

import com.collaxa.cube.engine.ICubeContext;
import com.collaxa.cube.engine.core.IWorkItemImpl;

public class BPELInvokeWMP {

    /** Completes the invoke the work item waits on with the callback's message, which it returns. */
    public Object handleCallback(IWorkItemImpl workItem, Object message, ICubeContext context) {
        return message;
    }
}
