package com.raldevik.nanoagent.java.handlers.rmi.weblogic;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.java.handlers.rmi.RmiInvocationHandler;
import com.raldevik.nanoagent.java.utils.Utils;
import com.raldevik.nanoagent.messaging.DetectionMode;
import com.raldevik.nanoagent.utils.HostPort;

import java.rmi.server.RemoteObject;
import java.util.logging.Level;

import weblogic.protocol.ProtocolManager;
import weblogic.rjvm.JVMID;
import weblogic.rmi.internal.StubInfoIntf;

/**
 * WebLogic specific handler of RMI invocations. A client's address comes from the stub it calls:
 * a WebLogic stub names the JVM of the remote object, a JDK or Spring stub its remote reference.
 */
public final class RmiWlsInvocationHandler extends RmiInvocationHandler {

    /**
     * The only ctor - loaded by name by the WebLogic RMI actions.
     */
    public RmiWlsInvocationHandler() {
        super();
    }

    /**
     * SERVER gives the container's address. CLIENT gives the public address and port of the stub's
     * JVM, with "https" when that port is one of a secure protocol (t3s, https, iiops) and "http"
     * otherwise, or the host and port of a JDK remote reference with "urn"; the container's address
     * for any other target. Other modes give null.
     * @param info the relevant info
     * @return the host and port of the endpoint
     */
    protected HostPort getHostPort(InvocationInfo info) {
        DetectionMode detectionMode = getDetectionMode(info);
        if (detectionMode == DetectionMode.SERVER) {
            return super.getHostPort(info);
        }
        if (detectionMode != DetectionMode.CLIENT) {
            return null;
        }
        Object target = info.get("target");
        if (target instanceof StubInfoIntf) {
            JVMID hostID = (JVMID) ((StubInfoIntf) target).getStubInfo().getRemoteRef().getHostID();
            return new HostPort(hostID.getPublicAddress(), hostID.getPublicPort(), getScheme(hostID));
        }
        if (target instanceof RemoteObject) {
            return Utils.parseRemoteRef(((RemoteObject) target).getRef(), "urn");
        }
        return super.getHostPort(info);
    }

    private String getScheme(JVMID hostID) {
        int[] ports = hostID.ports();
        if (ports != null) {
            // A port's position in the array is its protocol's index.
            for (byte i = 0; i < ports.length; i++) {
                if (ports[i] != -1 && ports[i] == hostID.getPublicPort()) {
                    try {
                        String prefix = ProtocolManager.getProtocolByIndex(i).getAsURLPrefix();
                        return prefix.equalsIgnoreCase("t3s") || prefix.equalsIgnoreCase("https")
                            || prefix.equalsIgnoreCase("iiops") ? "https" : "http";
                    } catch (Exception e) {
                        getLogger().log(Level.FINEST, "No protocol of port " + ports[i] + ": " + e);
                    }
                }
            }
        }
        return "http";
    }
}
