package com.raldevik.nanoagent.esb.osb11g.wldf;

import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMStatelessAction;
import com.raldevik.nanoagent.esb.osb11g.bootstrap.OsbCommonInfo;

import java.util.logging.Logger;

/**
 * The base class for actions that only apply to OSB 11g
 */
public abstract class OsbStatelessAction extends BTMStatelessAction implements OsbCommonInfo {
    /**
     * Stateless OSB actions log through the same shared LOGGER as the around actions.
     */
    public Logger getLogger() {
        return LOGGER;
    }		
}
