/*
 * Maps intercepted notification sends onto BIPNotification under the fixed name
 * "NotificationProcessor". When the intercepted call's first argument is a DeliveryService, that
 * argument and its type are dropped so the rest line up with BIPNotification's methods. Otherwise
 * both arrays pass through unchanged.
 */
package com.raldevik.nanoagent.bi.wldf;

import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import oracle.xdo.service.delivery.DeliveryService;

public class BIPNotificationAction {

    public static class LogSend extends BIBaseAction {

        @Override
        protected Class getInterface(LocalHolder holder, BTMActionState state) {
            return BIPNotification.class;
        }

        @Override
        protected String getServiceName(LocalHolder holder, BTMActionState state) {
            return "NotificationProcessor";
        }

        @Override
        protected String getRelativePath(LocalHolder holder, BTMActionState state) {
            return "NotificationProcessor";
        }

        @Override
        protected Object[] transformParamValues(LocalHolder holder, BTMActionState state,
            Object[] paramValues, Class[] paramTypes) {
            // The value check and the type check run separately. Values are trimmed on an
            // instanceof test, and types on the canonical class name.
            if ( (paramValues != null) && (paramValues.length > 0) && (paramValues[0] instanceof DeliveryService) ) {
                paramValues = removeFirstElement(paramValues);
            }
            return paramValues;
        }

        @Override
        protected Class[] transformParamTypes(LocalHolder holder, BTMActionState state,
            Object[] paramValues, Class[] paramTypes) {
            if ( (paramTypes != null) && (paramTypes.length > 0) && 
                  "oracle.xdo.service.delivery.DeliveryService".equals(paramTypes[0].getCanonicalName()) ) {
                paramTypes = removeFirstClass(paramTypes);
            }
            return paramTypes;
        }

        /**
         * Copies elements 1 to n-1 into a new array one shorter; for example, [service, a, b]
         * becomes [a, b]. It is called only after the length has been checked to be at least 1.
         */
        private Object[] removeFirstElement(Object[] array) {
            Object[] ret = new Object[array.length-1];
            for (int i=0; i<array.length-1; i++) {
                ret[i] = array[i+1];
            }
            return ret;
        }

        private Class[] removeFirstClass(Class[] array) {
            Class[] ret = new Class[array.length-1];
            for (int i=0; i<array.length-1; i++) {
                ret[i] = array[i+1];
            }
            return ret;
        }
    }
}
