package com.raldevik.nanoagent.java.handlers.rmi.weblogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.utils.HostPort;

import org.junit.Test;

import weblogic.protocol.Protocol;
import weblogic.protocol.ProtocolManager;
import weblogic.rjvm.JVMID;
import weblogic.rmi.extensions.server.RemoteReference;
import weblogic.rmi.internal.StubInfo;
import weblogic.rmi.internal.StubInfoIntf;

/** The address of a WebLogic RMI client's call: the public address of the JVM its stub names. */
public class RmiWlsInvocationHandlerTest {

    @Test
    public void clientCallIsAtTheStubsJvmWithHttpsOnlyForASecureProtocolsPort() {
        ProtocolManager.registerProtocol(0, new Protocol("t3"));
        ProtocolManager.registerProtocol(1, new Protocol("t3s"));
        RmiWlsInvocationHandler handler = new RmiWlsInvocationHandler();

        HostPort plain = handler.getHostPort(call("CLIENT", new JVMID("quotes", 7001, new int[] {7001, 7002}, false)));
        assertEquals("http", plain.getScheme());
        assertEquals("quotes", plain.getHostAddress());
        assertEquals(7001, plain.getPort());
        assertEquals("https", handler.getHostPort(call("CLIENT", new JVMID("quotes", 7002, new int[] {7001, 7002},
                false))).getScheme());
        assertEquals("http", handler.getHostPort(call("CLIENT", new JVMID("quotes", 7003, new int[] {-1, -1},
                false))).getScheme());
        assertNull(handler.getHostPort(call("CLIENT_SERVER", new JVMID("quotes", 7001, null, false))));
    }

    private static InvocationInfo call(String mode, final JVMID jvm) {
        InvocationInfo info = new InvocationInfo("price", new Object[0], new Class[0], Runnable.class, mode);
        info.put("target", new StubInfoIntf() {
            public StubInfo getStubInfo() {
                return new StubInfo(new RemoteReference() {
                    public Object getHostID() {
                        return jvm;
                    }
                }, "Quote_Stub");
            }
        });
        return info;
    }
}
