// Stand-in for the process engine's partner invoker: answers each call with the reply parts it holds.
package com.collaxa.cube.ws;

import com.collaxa.cube.engine.ICubeContext;
import com.collaxa.cube.engine.types.bpel.CXMessageVariable;
import com.collaxa.cube.engine.types.bpel.CXPartnerLink;

import java.util.Map;

import javax.wsdl.Definition;

import oracle.xml.parser.v2.XMLElement;

public class WSIFInvoker {
    private final Map<String, XMLElement> reply;

    public WSIFInvoker(Map<String, XMLElement> reply) {
        this.reply = reply;
    }

    public void invoke(String operation, Definition wsdl, CXMessageVariable input, Map outputs,
            CXPartnerLink partnerLink, Map properties, ICubeContext context) {
        outputs.putAll(reply);
    }
}
