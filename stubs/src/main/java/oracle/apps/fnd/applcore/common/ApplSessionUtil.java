// Stand-in for the application core's session helper: holds each thread's current session.
package oracle.apps.fnd.applcore.common;

public class ApplSessionUtil {
    private static final ThreadLocal<ApplSession> SESSION = new ThreadLocal<ApplSession>();

    public static ApplSession getSession() {
        return SESSION.get();
    }

    public static void setSession(ApplSession session) {
        SESSION.set(session);
    }
}
