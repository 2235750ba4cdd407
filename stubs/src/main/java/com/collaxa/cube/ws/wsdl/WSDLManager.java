// Stand-in for the process engine's WSDL manager: holds the process and partner WSDLs put into it.
package com.collaxa.cube.ws.wsdl;

import com.collaxa.cube.CubeException;
import com.collaxa.cube.engine.ICubeContext;

import java.util.HashMap;
import java.util.Map;

import javax.wsdl.Definition;

public class WSDLManager {
    private final Map<String, Definition> wsdls = new HashMap<String, Definition>();

    public void putProcessWSDL(String processId, Definition wsdl) {
        wsdls.put(processId, wsdl);
    }

    public void putPartnerWSDL(String processId, String partnerLinkName, Definition wsdl) {
        wsdls.put(processId + "/" + partnerLinkName, wsdl);
    }

    public Definition getProcessWSDL(String processId, ICubeContext context) throws CubeException {
        return wsdls.get(processId);
    }

    public Definition getPartnerWSDL(String processId, String partnerLinkName, ICubeContext context)
            throws CubeException {
        return wsdls.get(processId + "/" + partnerLinkName);
    }
}
