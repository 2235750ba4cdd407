// Stand-in for the process engine's WSDL helpers: plain lookups in the definition they are given.
package com.collaxa.cube.ws.wsdl;

import com.collaxa.cube.ws.WebServiceException;

import java.util.Collection;
import java.util.Collections;

import javax.wsdl.Definition;
import javax.wsdl.Operation;
import javax.wsdl.Port;
import javax.wsdl.PortType;
import javax.wsdl.Service;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.xml.namespace.QName;

public class WSDLUtils {
    public static PortType lookupPortType(QName portType, Definition def) {
        return def.getPortType(portType);
    }

    public static Service lookupService(QName service, Definition def) {
        return def.getService(service);
    }

    public static boolean isOneWay(Operation op) throws WebServiceException {
        return op.getOutput() == null;
    }

    public static Port getPort(QName portType, Service service) throws WebServiceException {
        for (Object port : ports(service)) {
            if (((Port) port).getBinding().getPortType().getQName().equals(portType)) {
                return (Port) port;
            }
        }
        throw new WebServiceException("No port of " + portType);
    }

    public static String lookupSOAPLocation(Definition def, Service service) {
        for (Object port : ports(service)) {
            for (Object ext : ((Port) port).getExtensibilityElements()) {
                if (ext instanceof SOAPAddress) {
                    return ((SOAPAddress) ext).getLocationURI();
                }
            }
        }
        return null;
    }

    private static Collection<?> ports(Service service) {
        return service == null ? Collections.emptySet() : service.getPorts().values();
    }

    public static String lookupSOAPLocation(Definition def, PortType portType) {
        for (Object service : def.getServices().values()) {
            for (Object port : ((Service) service).getPorts().values()) {
                if (((Port) port).getBinding().getPortType() == portType) {
                    String location = lookupSOAPLocation(def, (Service) service);
                    if (location != null) {
                        return location;
                    }
                }
            }
        }
        return null;
    }
}
