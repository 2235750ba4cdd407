/*
 * Maps intercepted delivery processing onto BIPDeliveryProcessor under the fixed service name and
 * relative path "DeliveryProcessor". The method name, arguments and handler are the BIBaseAction
 * defaults, which this action leaves unchanged.
 */
package com.raldevik.nanoagent.bi.wldf;

import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

public class BIPDeliveryAction {

    public static class LogProcess extends BIBaseAction {

        @Override
        protected Class getInterface(LocalHolder holder, BTMActionState state) {
            return BIPDeliveryProcessor.class;
        }

        @Override
        protected String getServiceName(LocalHolder holder, BTMActionState state) {
            return "DeliveryProcessor";
        }

        @Override
        protected String getRelativePath(LocalHolder holder, BTMActionState state) {
            return "DeliveryProcessor";
        }
    }
}
