package com.raldevik.nanoagent.esb.osb11g.wldf;

import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMAroundAction;
import com.raldevik.nanoagent.esb.osb11g.bootstrap.OsbCommonInfo;

import java.util.logging.Logger;

/**
 * The base class for actions that only apply to OSB 11g
 */
public abstract class OsbAroundAction extends BTMAroundAction implements OsbCommonInfo {
  
	/**
	 * All OSB around actions log through the shared LOGGER rather than a per-class logger.
	 */
	@Override
    public Logger getLogger() {
        return LOGGER;
    }
}
