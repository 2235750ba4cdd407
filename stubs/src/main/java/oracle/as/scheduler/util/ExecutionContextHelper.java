// Stand-in for the job scheduler's execution context helper: drops the "_rms_" suffix of a wrapped ECID.
package oracle.as.scheduler.util;

public class ExecutionContextHelper {
    public static String extractWrappedECID(String ecid) {
        int suffix = ecid == null ? -1 : ecid.indexOf("_rms_");
        return suffix < 0 ? ecid : ecid.substring(0, suffix);
    }
}
