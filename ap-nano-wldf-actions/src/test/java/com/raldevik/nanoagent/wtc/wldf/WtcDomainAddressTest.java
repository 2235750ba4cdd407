package com.raldevik.nanoagent.wtc.wldf;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;

import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMInstrumentationSupport;

import weblogic.wtc.gwt.InboundEJBRequest;
import weblogic.wtc.gwt.ServiceParameters;
import weblogic.wtc.gwt.TDMLocalTDomain;
import weblogic.wtc.gwt.TDMRemoteTDomain;
import weblogic.wtc.gwt.WTCService;
import weblogic.wtc.jatmi.InvokeInfo;
import weblogic.wtc.jatmi.MetaTcb;
import weblogic.wtc.jatmi.Reply;
import weblogic.wtc.jatmi.dsession;
import weblogic.wtc.jatmi.tcm;
import weblogic.wtc.jatmi.tfmh;

/** The access points, the remote domain's address and the local domain's port that name WTC endpoints. */
public class WtcDomainAddressTest {

    private static final dsession SESSION = new dsession("TDOM2", "LAP1", new HashMap<String, Reply>());

    @BeforeClass
    public static void remoteDomain() {
        WTCService wtc = new WTCService();
        wtc.addRemoteTDomain("TDOM2", new TDMRemoteTDomain("RAP2", "//tux1:4000"));
        WTCService.setWTCService(wtc);
    }

    private static LocalHolder holder(Class<?> cls, String method) {
        LocalHolder holder = new LocalHolder();
        holder.jp = new BTMInstrumentationSupport.PlaceholderJoinPoint(cls, cls.getSimpleName() + ".java", cls.getName(),
                method, "()V", 0, null, null, null, null, false);
        return holder;
    }

    private static BTMActionState state(Object... args) {
        BTMActionState state = new BTMActionState();
        state.args = args;
        return state;
    }

    @Test
    public void serverCallIsNamedByTheLocalAndTheRemoteAccessPoint() {
        InvocationInfo info = new TpcallAction().populateInvocationInfo(holder(dsession.class, "tpcall"),
                state(SESSION, "TOUPPER", "hello", 0));
        assertEquals("LAP1", info.get("LOCAL_ACCESS_POINT_ID"));
        assertEquals("RAP2", info.get("REMOTE_ACCESS_POINT_ID"));
        assertEquals("TOUPPER", info.serviceName);
        info = new TpacallAction().populateInvocationInfo(holder(dsession.class, "tpacall"),
                state(SESSION, null, "TOUPPER", "hello", 0));
        assertEquals("TOUPPER", info.serviceName);
    }

    @Test
    public void remoteServiceIsAddressedAtTheRemoteDomainsNetworkAddress() {
        InvocationInfo info = new WtcCallTuxedoAction().populateInvocationInfo(holder(dsession.class, "tpacall_internal"),
                state(SESSION, null, "TOUPPER", "hello", 0));
        assertEquals("tux1:4000", info.get("TARGET_IP_ADDRESS"));
    }

    @Test
    public void servedCallIsAddressedAtTheLocalDomainsPortWithTheCallersEcid() {
        InboundEJBRequest request = new InboundEJBRequest(new TDMLocalTDomain("//wls1:9000"),
                new ServiceParameters(new InvokeInfo("TOUPPER", new tfmh(new tcm(new MetaTcb("ecid-1"))))), null);
        InvocationInfo info = new TuxedoCallWtcAction().populateInvocationInfo(holder(InboundEJBRequest.class, "execute"),
                state(request));
        assertEquals("9000", info.get("LOCAL_DOMAIN_PORT"));
        assertEquals("ecid-1", info.get("ECID"));
        assertEquals("TOUPPER", info.serviceName);
    }
}
