/*
 * Extracts service, operation and endpoint identity, plus message text, from an Axis JAX-RPC
 * message context. handleRequest resolves addresses first: the front-end URL, then (on the server
 * side) the local base address, then the endpoint address built from both. It then takes names
 * from the Call on the client side, or from the operation description and the generated WSDL on
 * the server side, and fills both an AxisBootstrapMessageContext and the caller's InvocationInfo.
 * handleResponse later receives that same context object back, resets its message fields, and
 * records the fault status and, when asked, the response text through getSoapMessageInfo. Parsed
 * WSDL results are kept per endpoint address in a static map that all threads share under that
 * map's lock.
 */
package com.raldevik.nanoagent.jaxrpc.axis.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.jaxrpc.axis.AxisBootstrapMessageContext;

import java.io.StringWriter;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.xml.namespace.QName;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.axis.AxisFault;
import org.apache.axis.AxisProperties;
import org.apache.axis.Constants;
import org.apache.axis.Handler;
import org.apache.axis.MessageContext;
import org.apache.axis.SOAPPart;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.handlers.soap.SOAPService;
import org.apache.axis.message.RPCElement;
import org.apache.axis.message.SOAPHeader;
import org.apache.axis.transport.http.HTTPConstants;
import org.apache.axis.utils.JavaUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AxisAppSpaceHandler {
	
	private static boolean _apDoNotTranslate = false;
    /**
     * Maps an endpoint address to {service name, target namespace, serialized WSDL}. Only
     * getServiceInfo writes it and nothing removes entries, so it grows with each distinct
     * endpoint address seen.
     */
    private static Map<String, String[]> wsdlStringCache = new HashMap<String, String[]>(); 
    private static String decodeCharSet = null;
    
    static {
    	// Falls back to UTF-8 when the system property is not set.
    	decodeCharSet = System.getProperty("weblogic.http.URIDecodeEncoding");
    	if (decodeCharSet == null) {
    		decodeCharSet = "UTF-8";
    	} 
    }    

    /**
     * Returns the populated bootstrap context and also stores it in invocationInfo under
     * "AxisBootstrapMessageContext", so the response side can be handed the same object. On the
     * client side no WSDL is looked up, so the context's WSDL stays null.
     */
    public static AxisBootstrapMessageContext handleRequest(Object msgContext, InvocationInfo invocationInfo, Integer msgSizeLimit) throws Exception {
        String sName             = null;
        String sNamespace        = null;
        String oName             = null;
        String oNamespace        = null;
        String eName             = null;
        String targetEndPointName= null;
        String localBaseAddress  = null; 
        String wsdlString        = null;
        
        MessageContext axisContext = (MessageContext)msgContext;
        boolean client = axisContext.isClient();
        SOAPService svc = axisContext.getService();

        String frontEndAddress = getFrontEndAddress(axisContext);
        // Only the server side sets a target name and a servlet-based local address. On the client
        // both stay null, so the endpoint address below equals the front-end address.
        if (!client) { 
            targetEndPointName = svc.getName();
            localBaseAddress   = getLocalBaseAddress(axisContext);
        }
        
        String endPointAddress = getEndPointAddress(localBaseAddress, frontEndAddress, targetEndPointName, axisContext);
                    
        SOAPMessage reqMsg=axisContext.getRequestMessage();
        AxisBootstrapMessageContext bootstrapContext = new AxisBootstrapMessageContext();
        String protocol = getProtocol(reqMsg);
        if (client) {
            // Client
        	Call theCall = (Call)axisContext.getProperty(MessageContext.CALL);

            // The service name comes from the Call's Service when one is present. The port name is
            // read separately from the context property keyed by Call.WSDL_PORT_NAME.
            Service theSvc = theCall.getService();
            if (theSvc != null) {
                QName name = theSvc.getServiceName();
                if (name != null) {
                    sName      = name.getLocalPart();
                    sNamespace = name.getNamespaceURI();
                }
            }

            QName epQName = (QName)axisContext.getProperty(Call.WSDL_PORT_NAME);
            if (epQName != null) {
            	eName = epQName.getLocalPart();
            } 

            QName opQname = theCall.getOperationName();
            if (opQname != null) {
                oName = opQname.getLocalPart();
                oNamespace = opQname.getNamespaceURI();
            }
        } else { 
        	OperationDesc opDesc = axisContext.getOperation();
        	if (svc != null) {

        		// When Axis has not yet resolved the operation and the pivot handler is an RPC
        		// provider, the body is inspected. An RPCElement body is deserialized and the
        		// operation is read again. Other body content falls back to the first operation
        		// with zero input parameters, and if there is none opDesc stays null and no
        		// operation name is recorded.
        		if (opDesc == null) { 
        			Handler handler = svc.getPivotHandler();

        			if (handler instanceof org.apache.axis.providers.java.RPCProvider) {

        				Node soapBody = reqMsg.getSOAPBody().getFirstChild();

        				if (soapBody instanceof org.apache.axis.message.RPCElement) {
        					RPCElement elem = (RPCElement)reqMsg.getSOAPBody().getFirstChild();
        					// The second getOperation() call relies on this deserialization having
        					// resolved the operation on the context.
        					elem.deserialize();
        					opDesc = axisContext.getOperation();

        				} else { 

        					List<OperationDesc> operations = svc.getServiceDescription().getOperations();

        					if (operations != null) {
        						// Fall back to the first operation that takes no parameters
        						for (OperationDesc potentialOperation : operations) {
        							if (potentialOperation.getNumInParams() == 0) {
        								opDesc = potentialOperation;
        								break;
        							}
        						}
        					}    
        				}
        			}
        		} 

        		if (opDesc != null) {
        			oName =opDesc.getName();
        			QName qName = opDesc.getElementQName();
        			if (qName != null) {
        				oNamespace = opDesc.getElementQName().getNamespaceURI();
        			}

        		} 
        		// The service name and namespace come from the WSDL's service element and
        		// targetNamespace, computed once per endpoint address.
        		String[] sInfo = getServiceInfo(axisContext, endPointAddress);
        		if ( sInfo != null) {
        			sName = sInfo[0];
        			sNamespace = sInfo[1];
        			wsdlString = sInfo[2];
        		}
        	}
            // Used when no service name was found, including when svc is null. For example, target
            // service "Echo" gives "EchoService", with the front-end URL as the namespace.
            if (sName== null) {
                sName = axisContext.getTargetService() + "Service";
                sNamespace = frontEndAddress;
            }
        }
        bootstrapContext.setEndpointAddress(endPointAddress);
        bootstrapContext.setFrontEndAddress(frontEndAddress);
        bootstrapContext.setEndpointName(eName);
        bootstrapContext.setApplicationProtocol(protocol);
        bootstrapContext.setClient(client);
        HttpServletRequest servletReq = (HttpServletRequest)axisContext.getProperty(HTTPConstants.MC_HTTP_SERVLETREQUEST);

        // Without a servlet request, the authorization header, remote address and method are left
        // unset; the null-request flag is only ever set to false here.
        if ( null != servletReq) {
        	bootstrapContext.setIsNullServletRequest(false);
            bootstrapContext.setHeaderAuthorization(servletReq.getHeader("Authorization"));
            bootstrapContext.setRemoteAddr(servletReq.getRemoteAddr());
            bootstrapContext.setMethod(servletReq.getMethod());
        }
        bootstrapContext.setSoapAction(axisContext.getSOAPActionURI());
        bootstrapContext.setWsdl(wsdlString);
        bootstrapContext.setSMsg(reqMsg);
        bootstrapContext.setAxisContext(axisContext);

        invocationInfo.serviceName      = sName;
        invocationInfo.serviceNamespace = sNamespace;
        invocationInfo.operationName    = oName;
        invocationInfo.operationNamespace = oNamespace;
        invocationInfo.put("AxisBootstrapMessageContext", bootstrapContext);

        return bootstrapContext;
    }

 

    /**
     * Clears the message string, charset and header left over from the request, so request data is
     * not reported as the response. A fault is recorded when the response body holds a SOAP fault
     * or t is an AxisFault. An exception while reading the body becomes t but sets the fault flag
     * only if it is an AxisFault.
     */
    public static AxisBootstrapMessageContext handleResponse(Object msgContext, Integer msgSizeLimit, AxisBootstrapMessageContext bootstrapContext , Boolean collectMsgs, Throwable t) throws Exception {
        bootstrapContext.setMessageString(null);
        bootstrapContext.setMessageCharset(null);
        bootstrapContext.setSoapHeader(null);

        MessageContext axisContext = (MessageContext)msgContext;
        AxisFault theFault = null;
        boolean isFault = false;
        SOAPMessage respMsg  = axisContext.getResponseMessage();
        if (respMsg != null && t == null){
        	SOAPFault soapFault = null;
        	try {
        		soapFault = respMsg.getSOAPBody().getFault();
        	} catch (Exception e) {
        		t = e;
        	}
            if (soapFault != null) {
            	isFault = true;
            }
        }
        if (t != null && t instanceof AxisFault) {
			isFault  = true;
        	theFault = (AxisFault)t;
        }
        if ( collectMsgs ) {
        	Element[] faultDetail = null;
            // The full detail array is saved first. The stack-trace detail is then removed unless
            // the development property is explicitly true and no runtime-exception detail exists,
            // so the captured response text omits it.
            if (theFault != null) {
				Element runtimeException = theFault.lookupFaultDetail(Constants.QNAME_FAULTDETAIL_RUNTIMEEXCEPTION);
				Boolean isDevelopment = JavaUtils.isTrueExplicitly(AxisProperties.getProperty("axis.development.system"));
				faultDetail = theFault.getFaultDetails();
				if (!isDevelopment || runtimeException != null) {
					theFault.removeFaultDetail(Constants.QNAME_FAULTDETAIL_STACKTRACE);
				}
        	}
        	if (respMsg != null) {
        		getSoapMessageInfo(respMsg, axisContext, bootstrapContext, msgSizeLimit);
        	}

        	// Restores the saved details, including any stack trace removed above, after the
        	// response text has been captured.
        	if (faultDetail != null) {
        		theFault.setFaultDetail(faultDetail);
        	}
        }
        bootstrapContext.setFault(isFault);
        return bootstrapContext;
    }

    /**
     * Reports SOAP1.2 only when the header's namespace is the SOAP 1.2 envelope namespace. A
     * missing header or any error leaves the default "SOAP".
     */
    private static String getProtocol(SOAPMessage reqMsg) {
    	String prot = "SOAP";
    	try {
    		if (reqMsg.getSOAPHeader().getNamespaceURI().equalsIgnoreCase("http://www.w3.org/2003/05/soap-envelope")) {
    			prot = "SOAP1.2";
    		}
    	} catch (Exception e){
    		// Ignore and continue
    	}
		return prot;
	}

	private static String getLocalBaseAddress(SOAPMessageContext messageContext) {

		String localBaseAddress = null;

		HttpServletRequest sr = (HttpServletRequest) messageContext.getProperty(HTTPConstants.MC_HTTP_SERVLETREQUEST);

		if (sr != null) {
			localBaseAddress  = sr.getScheme() + "://" + sr.getLocalAddr() + ":" + sr.getLocalPort();
		}
		return localBaseAddress;
	}

	public static String getFrontEndAddress(SOAPMessageContext messageContext) throws Exception {

		String frontEndAddress=null;
		HttpServletRequest sr = (HttpServletRequest) messageContext.getProperty(HTTPConstants.MC_HTTP_SERVLETREQUEST);

		if (sr != null){
			frontEndAddress = sr.getRequestURL().toString();
		} else {
			frontEndAddress =(String) messageContext.getProperty(MessageContext.TRANS_URL);

			URI u = new URI(frontEndAddress);
			String qStr = u.getRawQuery();
			if (qStr !=null && qStr.trim().length() > 0) {
				int idx = frontEndAddress.indexOf(qStr);
				if (idx > 0) {
					idx--; // backoff to ignore "?"
					frontEndAddress = frontEndAddress.substring(0, idx);
				}
			}
		}
		return frontEndAddress;
	}

    public static String getEndPointAddress(String localBaseAddress, String frontEndAddress, String targetEndPointName, MessageContext axisContext) throws Exception {
        String endPointAddress = frontEndAddress;

        if (localBaseAddress != null ) {

            int colonIdx = frontEndAddress.indexOf(':');
            if (colonIdx > 0) {
                int pathStart = frontEndAddress.indexOf('/', colonIdx + 3);
                if (pathStart > 0) { // Without an application path the front end address is kept as is.
                    endPointAddress = localBaseAddress  + frontEndAddress.substring(pathStart);
                }
            }
        }
        return endPointAddress;
    }


    /**
     * Returns {service name, target namespace, WSDL text} for the endpoint, computed once per
     * address under the cache lock, so concurrent first requests generate the WSDL only once. The
     * WSDL is read from the context's "WSDL" property, and the service is asked to generate it
     * when absent. Exactly one service element must exist, searched first with the WSDL namespace
     * prefix and then unprefixed. Otherwise an exception reports the count and nothing is cached.
     */
    public static String[] getServiceInfo( SOAPMessageContext ctx, String epAddress) throws Exception {
    	String[] wsdlStringArray =null;

    	synchronized(wsdlStringCache){
    	
	    	MessageContext mctx  = (MessageContext) ctx;
	        SOAPService soapSvc = mctx.getService();
	        Document wsdlDoc    = null;
	        String wsdlString   = null;
	        String sName        = null;
	        String sNamespace   = null;
	
	        wsdlStringArray = wsdlStringCache.get(epAddress);
	        if (wsdlStringArray == null) {
	
		        wsdlDoc = (Document) ctx.getProperty("WSDL");
		        if (wsdlDoc == null) {
		            soapSvc.generateWSDL(mctx);
		            wsdlDoc = (Document)ctx.getProperty("WSDL");
		        }
	
		        wsdlString = convertXmlDocToString(wsdlDoc);
	
		        org.w3c.dom.Element element = wsdlDoc.getDocumentElement();
		        sNamespace = element.getAttribute("targetNamespace");
		        sName = null;
		
		        NodeList nodes = null;
		        String svcTagName= "service";
		        String svcPrefix = wsdlDoc.lookupPrefix("http://schemas.xmlsoap.org/wsdl/");
		        if (svcPrefix!=null && svcPrefix.length()>0) {
		            svcTagName = svcPrefix+":"+svcTagName;
		        }
		        nodes = element.getElementsByTagName(svcPrefix+":service"); // Try with name space prefix first http://schemas.xmlsoap.org/wsdl/.
		        if (nodes.getLength() != 1) {
		              nodes = element.getElementsByTagName("service");
		              if (nodes.getLength() != 1) {
		                  throw new Exception("Found " + nodes.getLength() + " tags of name " + svcTagName);
		              }
		        }
		       	Node node = nodes.item(0);
		       	NamedNodeMap attribs = node.getAttributes();
		        Node nameNode =	attribs.getNamedItem("name");
		        // Reads the service element's name attribute as the service name.
		        sName = nameNode.getNodeValue();
	        
		        wsdlStringArray = new String[] {sName,sNamespace,wsdlString};
		        wsdlStringCache.put(epAddress, wsdlStringArray);
	        }
    	}
        return wsdlStringArray;
    }

    /**
     * Serializes the DOM with indentation and without an XML declaration.
     */
    private static String convertXmlDocToString(Document doc) throws Exception {
        String docString = null;
        DOMSource domSource = new DOMSource(doc);
        TransformerFactory transFactory = TransformerFactory.newInstance();
        Transformer trans = transFactory.newTransformer();
        trans.setOutputProperty(OutputKeys.INDENT, "YES");
        trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "YES");
        StringWriter stringWriter = new StringWriter();
        StreamResult streamResult = new StreamResult(stringWriter);
        trans.transform(domSource, streamResult);
        docString = stringWriter.toString();

        return docString;
    }


    /**
     * Stores the message charset and text on the bootstrap context. The charset comes from the
     * message, else from the Call on the context, else defaults to "utf-8"; blank values count as
     * missing.
     */
    public static void getSoapMessageInfo(Object sMsgObject, Object axisContextObject, AxisBootstrapMessageContext bootstrapContext, Integer msgSizeLimit) throws Exception {

        SOAPMessage sMsg = (SOAPMessage)sMsgObject;
        MessageContext axisContext = (MessageContext)axisContextObject;

        // Get the charset.
        String charset = null; 
        charset = (String) ((org.apache.axis.Message) sMsg).getProperty(javax.xml.soap.SOAPMessage.CHARACTER_SET_ENCODING);

        if (charset ==null || charset.trim().equals("")) {
            org.apache.axis.client.Call axisCall = (Call) axisContext.getProperty(MessageContext.CALL);
            if (axisCall != null) {
                charset = (String) axisCall.getProperty(javax.xml.soap.SOAPMessage.CHARACTER_SET_ENCODING);
            }
            if (charset == null || charset.trim().equals("")) {
                charset = "utf-8";
            }
        }

        bootstrapContext.setMessageCharset(charset);

        Element truncatedSoapHeader=null;

        String[] cLen = sMsg.getMimeHeaders().getHeader("Content-Length");

        if (cLen != null && cLen.length > 0) {
            String len = cLen[0];
        	int length = Integer.parseInt(len);

        	// When Content-Length exceeds a non-negative limit, the SOAP header text is stored
        	// separately, or "" if there is no header; a limit of -1 turns this off.
        	// Content-Length must parse as an integer or parseInt throws. The full message text is
        	// still stored below.
        	if (msgSizeLimit.intValue() > -1 && length > msgSizeLimit.intValue()) {
        		SOAPHeader header = (SOAPHeader)sMsg.getSOAPHeader();
        		if (header != null) {
        			bootstrapContext.setSoapHeader(header.toString());
        		} else {
        			bootstrapContext.setSoapHeader("");
        		}
        	}
        }

        String soapMsg = null;

        if (truncatedSoapHeader == null) {

            // Get the SOAP message.

            org.apache.axis.Message axisMessage = (org.apache.axis.Message)sMsg;
            // Decodes the SOAP part's bytes with the chosen charset; an unsupported charset name
            // makes this throw.
            soapMsg = new String(((SOAPPart) axisMessage.getSOAPPart()).getAsBytes(), charset);

            // Remove the XML processing instruction. This PI may cause problems when the message is built into a DOM tree
            if (soapMsg.startsWith("<?xml") && sMsg.getProperty(SOAPMessage.WRITE_XML_DECLARATION) == null) {
                // Cuts through the first "?>", so '<?xml version="1.0"?><env>' becomes '<env>'.
                int end = soapMsg.indexOf("?>");
                soapMsg = soapMsg.substring(end + "?>".length());
            }

            bootstrapContext.setMessageString(soapMsg);

        }
    }


}
