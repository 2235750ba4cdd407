/*
 * Adds two property names, btm.cdi and btm.callback.cdi, to NMUtil's property sets. When the
 * system property btm.cdi.nm.override is true, preProcess adds them by reflection to three static
 * sets in NMUtil, and a static flag stops this from repeating once all three succeed. postProcess
 * also adds them to the Set returned by each intercepted getProperties call.
 */
package com.raldevik.nanoagent.fabric.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.wldfsupport.ActionUtils;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMAroundAction;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.logging.Logger;

import oracle.integration.platform.common.NMUtil;

public class ProtoNMUtilAction extends BTMAroundAction {
    @Override
    public Logger getLogger() {
        // With no logger and no handler, nothing is logged or reported, and errors only go to
        // printStackTrace.
        return null;
    }

    protected InvocationHandler getInvocationHandler() {
        return null;
    }

    /**
     * The flag is static and shared by every instance; it stays false after any failed field, so
     * the next preProcess retries all three.
     */
    private static boolean overrideProcessed = false;

    public void preProcess(LocalHolder lh, BTMActionState actionState) {
        // Boolean.getBoolean is true only when the system property equals "true", ignoring case.
        boolean override = Boolean.getBoolean("btm.cdi.nm.override");
        if (!overrideProcessed && override) {
            boolean success = true;
            NMUtil.getProperties();
            try {
                // get(null) reads the field statically, so it must be a static field; if the set
                // rejects add, the exception is caught below.
                Field f = NMUtil.class.getDeclaredField("transPropertyList");
                // The earlier accessibility is restored once the two names are added.
                boolean oldIsAccessible = f.isAccessible();
                f.setAccessible(true);
                Set<String> set = (Set<String>) f.get(null);
                set.add("btm.cdi");
                set.add("btm.callback.cdi");
                f.setAccessible(oldIsAccessible);
            } catch (Exception e) {
                // One failed set keeps overrideProcessed false; adding the same names again on a
                // retry leaves a Set unchanged.
                success = false;
                e.printStackTrace();
            }
            try {
                Field f = NMUtil.class.getDeclaredField("callbackPropertyList");
                boolean oldIsAccessible = f.isAccessible();
                f.setAccessible(true);
                Set<String> set = (Set<String>) f.get(null);
                set.add("btm.cdi");
                set.add("btm.callback.cdi");
                f.setAccessible(oldIsAccessible);
            } catch (Exception e) {
                success = false;
                e.printStackTrace();
            }
            try {
                Field f = NMUtil.class.getDeclaredField("sensitivePropertyList");
                boolean oldIsAccessible = f.isAccessible();
                f.setAccessible(true);
                Set<String> set = (Set<String>) f.get(null);
                set.add("btm.cdi");
                set.add("btm.callback.cdi");
                f.setAccessible(oldIsAccessible);
            } catch (Exception e) {
                success = false;
                e.printStackTrace();
            }
            overrideProcessed = success ? true : false;
        }
    }

    /**
     * ActionUtils.getMethod resolves the intercepted method, and only a getProperties call has its
     * returned Set extended; a null return or a failed add is caught and printed.
     */
    public void postProcess(LocalHolder lh, BTMActionState actionState, Throwable t) {
        try {
            Method m = ActionUtils.getMethod(lh);
            if ("getProperties".equals(m.getName())) {
                Set<String> set = (Set<String>) lh.ret;
                set.add("btm.cdi");
                set.add("btm.callback.cdi");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
