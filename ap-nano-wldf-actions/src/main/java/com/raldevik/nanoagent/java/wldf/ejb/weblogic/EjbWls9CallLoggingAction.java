/*
 * Client-side WebLogic EJB call logging in "CLIENT" mode, driven from the stub that is the
 * intercepted 'this'. It fills service name, namespace and a bean name trimmed from the stub name,
 * using EJB 3 or EJB 2 rules. It then reads the stub's RemoteReference. A clusterable reference
 * parks the InvocationInfo in a thread local and returns null, leaving EjbClusterCallLoggingAction
 * to finish it. Any other reference gets its public address, port and scheme filled. The business
 * interface comes from the thread local set by EjbRemoteBusinessIntfProxyAction, falling back to
 * the root object's second interface.
 */
package com.raldevik.nanoagent.java.wldf.ejb.weblogic;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.java.bootstrap.ejb.EJBActionContext;
import com.raldevik.nanoagent.java.bootstrap.ejb.weblogic.EjbWlsCommonInfo;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.util.logging.Level;
import java.util.logging.Logger;

import weblogic.protocol.ProtocolManager;
import weblogic.rjvm.JVMID;
import weblogic.rmi.cluster.ClusterableRemoteRef;
import weblogic.rmi.extensions.server.RemoteReference;
import weblogic.rmi.internal.StubInfo;
import weblogic.rmi.internal.StubInfoIntf;

public class EjbWls9CallLoggingAction extends BaseEjbWlsAction implements EjbWlsCommonInfo {   
	
	protected String getDetectionMode() {
        return "CLIENT";
    } 
    
    /**
     * True when the stub's target JVM is not this JVM, judged by the JVMID of its remote
     * reference.
     */
    protected boolean isRemoteClient( LocalHolder localHolder, BTMActionState diagnosticActionState ) {
        Object targetObject = getThis(localHolder, diagnosticActionState);
        RemoteReference remoteRef = ( (StubInfoIntf) targetObject ).getStubInfo().getRemoteRef();
        JVMID hostID = (JVMID) remoteRef.getHostID();
        return !hostID.isLocal();
    }
    
    private void addServiceNameEJB3(InvocationInfo invocationInfo, Object targetObject) {
    	Class remoteBusinessIntf = invocationInfo.getWsdlInterface();
        invocationInfo.serviceName = remoteBusinessIntf.getSimpleName();
        if( invocationInfo.getWsdlInterface().getPackage() != null )  {
        	invocationInfo.serviceNamespace = remoteBusinessIntf.getPackage().getName();
        } else {
        	invocationInfo.serviceNamespace = "UnknownServiceNamespace";
        }
        //class B$$super_weblogic_rmi_stubraw_DisconnectMonitor_903a$stub_weblogic_rmi_Stub
        String stubName = ( (StubInfoIntf) targetObject ).getStubInfo().getStubName();
        String beanName = stubName;
        
        //get the last index of . 
        int index = stubName.lastIndexOf('.');
        
        // Trims the service name plus 24 characters from the end, after the last dot. Example:
        // stub length 60, serviceName "Foo" (3), last '.' at 9 gives end 33 > 10, so beanName =
        // substring(10, 33). Otherwise the whole stub name is kept.
        if((stubName.length() - invocationInfo.serviceName.length() - 24) > (index+1)){
        	beanName = stubName.substring(index+1,stubName.length() - invocationInfo.serviceName.length() - 24);        	
        }
        invocationInfo.put("SESSION_BEAN_NAME", beanName);
    }
    
    private void addServiceNameEJB2(InvocationInfo invocationInfo, Object targetObject) {
    	//EJB 2.x client such as
    	//45f5b7eb.2d03012d.a71e6ac3b24.-801a$$destination_weblogic_rmi_stub_MBActionProcess_66af4b8b10f5
    	//si44c98027.485908c0.a7366577b10.-8000$$destination_weblogic_rmi_stub_DiagnosticManager_35d435571166
        Class remoteBusinessIntf = invocationInfo.getWsdlInterface(); // class interface is remote for ejb2x
        invocationInfo.serviceName = remoteBusinessIntf.getSimpleName();
       
        if( remoteBusinessIntf.getPackage() != null )  {
        	invocationInfo.serviceNamespace = remoteBusinessIntf.getPackage().getName();
        } else {
        	invocationInfo.serviceNamespace = "UnknownServiceNamespace";
        }
        
        String stubName = ( (StubInfoIntf) targetObject ).getStubInfo().getStubName();
        String beanName = stubName;
        
        int index = stubName.lastIndexOf('.');
        // Same trimming with a fixed 26-character tail. Example: length 50, last '.' at 20 gives
        // end 24 > 21, so beanName is substring(21, 24). If no characters would remain, the full
        // stub name stays.
        if((stubName.length() - 26) > (index+1)){
        	beanName = stubName.substring(index+1,stubName.length() - 26);        	
        }
        invocationInfo.put("SESSION_BEAN_NAME", beanName);
    }
    
    protected Class getBusinessInterface(Object rootObj, LocalHolder localHolder, BTMActionState diagnosticActionState) {
        Class businessInterface = null;
        businessInterface = EJBActionContext.getSessionBean3xBusinessIntf();
        if(businessInterface == null) {
            // The fallback needs the class to implement at least two interfaces and takes the one
            // at index 1.
            businessInterface = rootObj.getClass( ).getInterfaces()[1];
        }
        return businessInterface;
    }
    
    protected InvocationInfo fetchExtraInfo( InvocationInfo invocationInfo, LocalHolder localHolder, BTMActionState diagnosticActionState ){
        Object targetObject = getThis(localHolder, diagnosticActionState);
        
        // Picks the bean-name extraction by whether the stub is an EJBObject or EJBLocalObject
        // (2.x) or neither (3.x).
        if(isEJB30(targetObject)) {
            addServiceNameEJB3(invocationInfo, targetObject);
        }else{    
        	addServiceNameEJB2(invocationInfo, targetObject);
        }
        StubInfo stubInfo = ( (StubInfoIntf) targetObject ).getStubInfo();
        // With no stub info or no remote reference there is no address to report, so a warning is
        // logged and the call is not recorded.
        if (stubInfo == null){
        	getLogger().log( Level.WARNING, "Cannot get the stub info. Cannot get host port of the remote session bean service");
            return null;
        }
        RemoteReference remoteRef = stubInfo.getRemoteRef();
        if ( remoteRef == null ) {
        	getLogger().log( Level.WARNING, "Cannot get remote referance instance of the session bean service");
            return null;
        }
        // Clustered stubs are finished later: the info is parked for EjbClusterCallLoggingAction,
        // and null here avoids recording it twice.
        if( remoteRef instanceof ClusterableRemoteRef) {
          EJBActionContext.setClusterStubTL( invocationInfo);
          return null;
        }else if(!fetchRemoteAddress(invocationInfo, remoteRef)) {
          return null;
        }
        return invocationInfo;
    }
    // get the remote client protocol and public address
    protected boolean fetchRemoteAddress( InvocationInfo invocationInfo, RemoteReference remoteRef ){
        JVMID hostID = (JVMID) remoteRef.getHostID();
        int publicPort = hostID.getPublicPort( );
        // Stays "http" unless a secure protocol is found on the public port.
        String scheme = "http";
        
        int[] ports = hostID.ports();
    
        if (ports != null) {
            // The array index doubles as the protocol index passed to
            // ProtocolManager.getProtocolByIndex.
            for (byte i=0; i < ports.length; i++) {
                int port = ports[i];
                // Slots holding -1 are skipped. The first port equal to the public port decides
                // the scheme and ends the loop. If the protocol lookup throws, the exception is
                // logged and later ports are still tried.
                if (port != -1 && port == publicPort) {
                    try {
                        String prefix = ProtocolManager.getProtocolByIndex(i).getAsURLPrefix();
                        // Example: public port 7002, ports [7001, 7002]. Index 1 matches; if its
                        // prefix is "t3s", the scheme becomes "https". Any other prefix keeps
                        // "http".
                        if (prefix.equalsIgnoreCase("t3s") || prefix.equalsIgnoreCase("https") || prefix.equalsIgnoreCase("iiops")) {
                        	scheme = "https"; 
                        }
                        break;
                    }
                    catch(Exception e) {
                    	getLogger().log(Level.FINEST, "Got Exception while determining scheme for port " + port + " Exception message =" + e.getMessage() + " Defaulting to HTTP");
                    }
                }
            }
        }
        if(getLogger().isLoggable(Level.FINEST)) {
	        getLogger().log( Level.FINEST,
	                     "Obtained EJB URL on remote client as:" + scheme + "://"
	                     + hostID.getPublicAddress( ) + ":" + hostID.getPublicPort( ) );
        }
        // Address and port are put even when no port matched, so only the scheme falls back to its
        // default.
        invocationInfo.put("JVMID_ADDR", hostID.getPublicAddress( ));
        invocationInfo.put("JVMID_PORT", hostID.getPublicPort( ));
        
        invocationInfo.put("SCHEME", scheme);
        return true;
    }
    
    protected InvocationHandler getHandler(){
        return HANDLER;
    }
    
    public Logger getLogger(){
        // Fetches the logger from the handler on each call.
        return HANDLER.getActionLogger();
    }
}
