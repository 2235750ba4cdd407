package com.raldevik.nanoagent.bootstrap.wldfsupport;

/**
 * Per-thread counter used to screen out internal Axis RMI calls from diagnostic rules.
 */
public class ExcludeAxisInternalRmiFlow {
    /**
     * Every thread starts at 0, so get() yields 0 rather than null before any set.
     */
    public static ThreadLocal<Integer> axisInternalCount = new ThreadLocal<Integer>() {
        @Override
        protected Integer initialValue() {
            return 0;
        }
    };
}
