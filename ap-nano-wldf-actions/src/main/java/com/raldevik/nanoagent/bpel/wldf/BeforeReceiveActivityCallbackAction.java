/*
 * Reports the arrival of a callback at a BPEL receive activity twice from one InvocationInfo:
 * first to the callback handler in SERVER mode, then to the callback process handler in
 * CLIENT_SERVER mode. The operation name comes from walking the work item's node id to its work
 * performer. The service name, namespace and address come from following the call properties to
 * the partner link. The partner and process WSDLs come from the WSDL manager. Any exception is
 * logged as a warning and swallowed.
 */
package com.raldevik.nanoagent.bpel.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMStatelessAction;
import com.raldevik.nanoagent.bpel.bootstrap.BpelCallbackCommonInfo;
import com.collaxa.cube.engine.ICubeContext;
import com.collaxa.cube.engine.core.CubeInstance;
import com.collaxa.cube.engine.core.ICubeProcess;
import com.collaxa.cube.engine.core.IScope;
import com.collaxa.cube.engine.core.IWorkItemImpl;
import com.collaxa.cube.engine.core.IWorkPerformer;
import com.collaxa.cube.engine.core.WorkItemKey;
import com.collaxa.cube.engine.core.map.ICubeMap;
import com.collaxa.cube.engine.core.map.ICubeNode;
import com.collaxa.cube.engine.ext.wmp.BPELReceiveWMP;
import com.collaxa.cube.engine.types.bpel.CXPartnerLink;
import com.collaxa.cube.ws.wsdl.WSDLManager;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.logging.Level;

import javax.wsdl.Definition;

import oracle.xml.parser.v2.XMLElement;

public class BeforeReceiveActivityCallbackAction extends BpelStatelessAction implements BpelCallbackCommonInfo {

    public void process(LocalHolder holder) {
        // Both handlers are required because each receives the same info, yet only the callback
        // handler's service switch is checked below.
        if (CALLBACK_HANDLER == null || CALLBACK_PROCESS_HANDLER == null) {
            LOGGER.log(Level.SEVERE, "No handler configured for the action class " + this.getClass().getName());
            return;
        }
        try {
            if (CALLBACK_HANDLER.isServiceOn()) {
                InvocationInfo info = populateInvocationInfo(holder);
                info.setDetectionMode("SERVER");
                CALLBACK_HANDLER.handleRequest(info);  
                
                // The same object is reused, so the mode is switched only after the first handler
                // has returned.
                info.setDetectionMode("CLIENT_SERVER");
                CALLBACK_PROCESS_HANDLER.handleRequest(info);
            }
        } catch (Throwable e) {
            LOGGER.log(Level.WARNING, "Callback Endpoint 2 Steps Handle Request Throws Exception", e);
        }
    }

    @Override
    protected InvocationInfo populateInvocationInfo(LocalHolder holder) throws Exception {
        Object targetObj = BTMStatelessAction.getThis(holder);
        IWorkItemImpl wi = (IWorkItemImpl)getParam(holder, 0);
        ICubeContext ctx = (ICubeContext)getParam(holder, 1);
        BPELReceiveWMP wmp = (BPELReceiveWMP)targetObj;
        CubeInstance ci = (CubeInstance)wi.getCubeInstance();
        // The operation name comes from the work performer of the map node that matches the work
        // item's node id, read through invoke with the name __getOperationName.
        WorkItemKey wiKey = wi.getKey();
        String nodeId = wiKey.getNodeId();
        ICubeProcess cs = ci.getProcessClass();
        ICubeMap map = cs.lookupMapFromElement(nodeId);
        ICubeNode node = map.getNode(nodeId);
        IWorkPerformer wp = node.getWorkPerformer();
        String operationName = (String)invoke(wp, "__getOperationName");

        String domainUrl = (String)ctx.lookup("__domain-url");
        // With domain URL D, process id Order and revision tag 1.0, processUrl is D/Order/1.0.
        String processUrl = domainUrl + "/" + ci.getProcessId() + "/" + ci.getRevisionTag();

        // The call properties name the partner link, whose object is then looked up in the work
        // item's scope.
        Map<String, Object> callProps = (Map)ctx.getFromEnvironment("__call-properties");
        String partnerLinkName = (String)callProps.get("partner-link-name");
        IScope sc = wi.getScope();
        CXPartnerLink partner = (CXPartnerLink)sc.getObject(partnerLinkName);
        String roleName = (String)callProps.get("role-name");

        WSDLManager wm = (WSDLManager)ctx.lookup("__wsdl-mgr");
        Definition partnerWsdl =
            wm.getPartnerWSDL(ci.getProcessClass().getId(), partnerLinkName, ctx);
        Definition processWsdl = wm.getProcessWSDL(cs.getId(), ctx);

        // The service name, namespace and request path all come from the partner link's my-role
        // side.
        String serviceName = partner.getMyRoleServiceQName().getLocalPart();
        String serviceNamespace = partner.getMyRoleServiceQName().getNamespaceURI();
        String requestPath = partner.getMyRoleAddress();

        Map<String, XMLElement> payload = (Map)ctx.getFromEnvironment("__call-payload");

        // Receive callbacks are always reported as one-way.
        boolean isOneWay = true;
        BpelInvocationInfoImpl info = 
                new BpelInvocationInfoImpl(holder.jp.getMethodName(), null, null, null, -1);
        info.setContext(ctx);
        info.setInstance(ci);
        
        info.put("btm-requestPath", requestPath);
        info.put("btm-operationName", operationName);
        info.put("btm-operationNamespace", "");
        info.put("btm-serviceName", serviceName);
        info.put("btm-serviceNamespace", serviceNamespace);
        info.put("btm-requestPath", requestPath);
        info.put("btm-oneway", isOneWay);
        info.put("btm-message", info.new BpelMessageDelegate(payload));
        //wsdl
        String baseUrl = partnerWsdl.getDocumentBaseURI();
        // Only an http or https base URI is rewritten: every ?WSDL occurrence is removed, matching
        // case exactly, and the host and port are taken from processUrl. A null or other base URI
        // is stored unchanged.
        if(baseUrl != null && (baseUrl.startsWith("http") || baseUrl.startsWith("https"))){
            baseUrl = baseUrl.replace("?WSDL", "");
            baseUrl = alignHostName(baseUrl, processUrl);
        }
        info.put("btm-baseUrl", baseUrl);
        // The callback side describes the partner WSDL at the aligned base URL, while the partner
        // side below uses processUrl with the process WSDL; both report version 1.0.
        info.put("btm-wsdl", info.new BpelWsdlDelegate(baseUrl, partnerWsdl, "1.0"));
        //partner
        info.put("btm-partnerBaseUrl", processUrl);
        info.put("btm-partnerWsdl", 
                 info.new BpelWsdlDelegate(processUrl + "?WSDL", processWsdl, "1.0"));
        if (LOGGER.isLoggable(Level.FINEST)) {
            LOGGER.log(Level.FINEST, "populating invocationInfo for the Callback endpoint is done");
            LOGGER.log(Level.FINEST, "operation name=" + operationName);
            LOGGER.log(Level.FINEST, "service name=" + serviceName);
            LOGGER.log(Level.FINEST, "service namespace=" + serviceNamespace);
            LOGGER.log(Level.FINEST, "request path=" + requestPath);
            LOGGER.log(Level.FINEST, "is oneway=" + isOneWay);
        }
        return info;
    }

    /**
     * Keeps the scheme, path, query and fragment of url, takes the host and port from baseUrl, and
     * drops any user info. A base without a port yields port -1, so no port is written. For
     * example, a URI on host a, port 80, aligned to a base on host b, port 8001, comes out on host
     * b, port 8001 with its path intact. A URISyntaxException reaches process, which logs it.
     */
    private String alignHostName(String url, String baseUrl) throws URISyntaxException {
        URI baseUri = new URI(baseUrl);
        URI uri = new URI(url);
        URI newUri = new URI(uri.getScheme(),
                             null, 
                             baseUri.getHost(),
                             baseUri.getPort(),
                             uri.getPath(),
                             uri.getQuery(),
                             uri.getFragment());
        return newUri.toString();
    }

    protected InvocationHandler getInvocationHandler() {
        return CALLBACK_HANDLER;
    }
}
