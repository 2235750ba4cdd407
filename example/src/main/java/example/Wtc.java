package example;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import weblogic.wtc.gwt.InboundEJBRequest;
import weblogic.wtc.gwt.ServiceParameters;
import weblogic.wtc.gwt.TDMLocalTDomain;
import weblogic.wtc.gwt.TDMRemoteTDomain;
import weblogic.wtc.gwt.TuxedoCallDescriptor;
import weblogic.wtc.gwt.WTCService;
import weblogic.wtc.jatmi.CallDescriptor;
import weblogic.wtc.jatmi.InvokeInfo;
import weblogic.wtc.jatmi.MetaTcb;
import weblogic.wtc.jatmi.Reply;
import weblogic.wtc.jatmi.ReqOid;
import weblogic.wtc.jatmi.TPException;
import weblogic.wtc.jatmi.dsession;
import weblogic.wtc.jatmi.tcm;
import weblogic.wtc.jatmi.tfmh;

/**
 * Calls between the application server and a TP monitor's domain through the server's connector: a
 * synchronous and an asynchronous call to a remote service (the example's remote domain offers
 * TOUPPER only), and a call of the remote domain served here, as the connector's woven session and
 * inbound request make them.
 * <pre>
 *   wtc call|acall &lt;service&gt; &lt;data&gt;
 *   wtc serve &lt;service&gt; [fail]
 * </pre>
 */
public class Wtc {

    static final List<String> JOBS = Arrays.asList("wtc");
    private static final String ACTIONS = "com.raldevik.nanoagent.wtc.wldf.";

    static void run(String job, String[] input) throws Throwable {
        String step = input[0];
        String svc = input[1];
        WTCService wtc = new WTCService();
        wtc.addRemoteTDomain("TDOM2", new TDMRemoteTDomain("RAP2", "//tux1:4000"));
        WTCService.setWTCService(wtc);
        try {
            if ("call".equals(step)) {
                System.out.println("reply: " + call(session(input[2]), svc, input[2]));
            } else if ("acall".equals(step)) {
                System.out.println("reply: " + acall(session(input[2]), svc, input[2]));
            } else if ("serve".equals(step)) {
                serve(svc, input.length > 2 && "fail".equals(input[2]));
            } else {
                System.err.println("unknown wtc step " + step);
            }
        } catch (TPException e) {
            System.out.println("exception: " + e);
        }
    }

    /** A session to remote domain TDOM2 (access point RAP2 at //tux1:4000) from local access point LAP1. */
    private static dsession session(String data) {
        Map<String, Reply> services = new HashMap<String, Reply>();
        services.put("TOUPPER", new Reply(data.toUpperCase()));
        return new dsession("TDOM2", "LAP1", services);
    }

    private static Object call(final dsession session, final String svc, final String data) throws Throwable {
        final Method tpcall = dsession.class.getMethod("tpcall", String.class, String.class, int.class);
        return Woven.around(ACTIONS + "TpcallAction", Woven.execution(tpcall), dsession.class, session,
                new Object[] {svc, data, 0}, new Woven.Call() {
                    public Object run() throws Throwable {
                        CallDescriptor cd = acallInternal(tpcall, session, svc, data);
                        return getReplyInternal(tpcall, session, new ReqOid(cd));
                    }
                });
    }

    private static Object acall(final dsession session, final String svc, final String data) throws Throwable {
        final Method tpacall = dsession.class.getMethod("tpacall", Object.class, String.class, String.class, int.class);
        final CallDescriptor cd = (CallDescriptor) Woven.around(ACTIONS + "TpacallAction", Woven.execution(tpacall),
                dsession.class, session, new Object[] {null, svc, data, 0}, new Woven.Call() {
                    public Object run() throws Throwable {
                        return acallInternal(tpacall, session, svc, data);
                    }
                });
        final Method tpgetrply = dsession.class.getMethod("tpgetrply", CallDescriptor.class, int.class);
        return Woven.around(ACTIONS + "TpacallGetReplyAction", Woven.execution(tpgetrply), dsession.class, session,
                new Object[] {new TuxedoCallDescriptor(cd), 0}, new Woven.Call() {
                    public Object run() throws Throwable {
                        return getReplyInternal(tpgetrply, session, new ReqOid(cd));
                    }
                });
    }

    private static CallDescriptor acallInternal(Method caller, final dsession session, final String svc, final String data)
            throws Throwable {
        return (CallDescriptor) Woven.around(ACTIONS + "WtcCallTuxedoAction",
                Woven.call(caller, dsession.class, "tpacall_internal", Object.class, String.class, String.class, int.class),
                dsession.class, session, new Object[] {null, svc, data, 0}, new Woven.Call() {
                    public Object run() throws Throwable {
                        return session.tpacall_internal(null, svc, data, 0);
                    }
                });
    }

    /** The reply's fetch, woven with both reply actions: the synchronous call's and the asynchronous one's. */
    private static Object getReplyInternal(final Method caller, final dsession session, final ReqOid oid) throws Throwable {
        final Object[] params = new Object[] {oid, 0};
        return Woven.around(ACTIONS + "TpgetrplyInternalAction",
                Woven.call(caller, dsession.class, "tpgetrply_internal", ReqOid.class, int.class), dsession.class, session,
                params, new Woven.Call() {
                    public Object run() throws Throwable {
                        return Woven.around(ACTIONS + "TpgetrplyAsynchrousAction",
                                Woven.call(caller, dsession.class, "tpgetrply_internal", ReqOid.class, int.class),
                                dsession.class, session, params, new Woven.Call() {
                                    public Object run() throws Throwable {
                                        return session.tpgetrply_internal(oid, 0);
                                    }
                                });
                    }
                });
    }

    /** The remote domain calls the service here, on local domain //wls1:9000; the service replies or fails. */
    private static void serve(final String svc, boolean fail) throws Throwable {
        final Reply reply = fail ? null : new Reply(svc + " done");
        final InboundEJBRequest request = new InboundEJBRequest(new TDMLocalTDomain("//wls1:9000"),
                new ServiceParameters(new InvokeInfo(svc, new tfmh(new tcm(new MetaTcb(UUID.randomUUID().toString()))))),
                reply);
        final Method execute = InboundEJBRequest.class.getMethod("execute");
        Woven.around(ACTIONS + "TuxedoCallWtcAction", Woven.execution(execute), InboundEJBRequest.class, request,
                new Object[0], new Woven.Call() {
                    public Object run() throws Throwable {
                        if (reply != null) {
                            Woven.around(ACTIONS + "SuccessReplyToTuxedoAction",
                                    Woven.call(execute, InboundEJBRequest.class, "sendSuccessReply", Reply.class),
                                    InboundEJBRequest.class, request, new Object[] {reply}, new Woven.Call() {
                                        public Object run() throws Throwable {
                                            request.sendSuccessReply(reply);
                                            return null;
                                        }
                                    });
                        } else {
                            final TPException failure = new TPException("TPESVCFAIL: service " + svc + " failed", null);
                            Woven.around(ACTIONS + "FailureReplyToTuxedoAction",
                                    Woven.call(execute, InboundEJBRequest.class, "sendFailureReply", int.class,
                                            TPException.class),
                                    InboundEJBRequest.class, request, new Object[] {0, failure}, new Woven.Call() {
                                        public Object run() throws Throwable {
                                            request.sendFailureReply(0, failure);
                                            return null;
                                        }
                                    });
                        }
                        return null;
                    }
                });
        System.out.println("sent: " + request.getSent());
    }
}
