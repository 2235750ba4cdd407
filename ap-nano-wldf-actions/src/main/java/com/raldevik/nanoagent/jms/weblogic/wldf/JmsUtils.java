/*
 * Turns a WebLogic JMS destination into a display name. A distributed destination gives its JNDI
 * name, and the two temporary types get fixed labels. Any other destination gives its member name,
 * and null gives "unknown".
 */
package com.raldevik.nanoagent.jms.weblogic.wldf;

import weblogic.jms.common.DestinationImpl;
import weblogic.jms.common.DistributedDestinationImpl;

public class JmsUtils {
    
    /**
     * The checks run in order, so a distributed destination is named by its JNDI name before its
     * type code is read. The final branch handles every remaining destination.
     */
    public static String modifyDestinationName(DestinationImpl destinationImpl) {
        String destName = "";
        if (null == destinationImpl) {
            destName = "unknown";
        } else if (destinationImpl instanceof DistributedDestinationImpl) {
            destName = ((DistributedDestinationImpl)destinationImpl).getDDJNDIName();
        } else if (destinationImpl.getType() == 4) {
            // temporary queue; its JMS name is generated
            destName = "TemporaryQueue";
        } else if (destinationImpl.getType() == 8) {
            // temporary topic; its JMS name is generated
            destName = "TemporaryTopic";
        } else {
            destName = destinationImpl.getMemberName();
        }
        return destName;
    }
}
