// Stand-in for the service bus split-join flow service reference (a partner role).
package com.bea.alsb.flow.messaging.serviceref;

public class FlowServiceReference {
}
