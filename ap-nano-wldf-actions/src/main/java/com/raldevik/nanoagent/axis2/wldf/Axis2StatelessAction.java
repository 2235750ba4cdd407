/*
 * Abstract base for stateless actions that joins the stateless action base class with the Axis2
 * common info interface.
 */
package com.raldevik.nanoagent.axis2.wldf;

import com.raldevik.nanoagent.axis2.bootstrap.Axis2CommonInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMStatelessAction;

import java.util.logging.Logger;

public abstract class Axis2StatelessAction extends BTMStatelessAction implements Axis2CommonInfo {

    /**
     * Returns the LOGGER field inherited from a supertype rather than creating a logger.
     */
    public Logger getLogger() {
        return LOGGER;
    }
}
