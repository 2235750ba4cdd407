/*
 * Presents one service bus message exchange as a single InvocationInfo by forwarding each call to
 * one of three held objects. Request-side calls go to the request invocation, response-side calls
 * go to the response invocation, and service details go to the discovery object taken from the
 * request invocation when it is set. A few values (interaction ids, operation name, detection
 * mode) are read lazily from the request side and kept in inherited state. The setters must run
 * before the matching getters, because every delegating method dereferences its target without a
 * null check.
 */
package com.raldevik.nanoagent.esb.osb11g.bootstrap;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.bea.wli.sb.context.BindingInfo;
import com.bea.wli.sb.context.Message;
import com.bea.wli.sb.service.Service;
import com.bea.wli.sb.transports.RequestMetaData;
import com.bea.wli.sb.transports.ResponseMetaData;
import com.bea.wli.sb.transports.TransportSendListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;

import javax.xml.namespace.QName;

public class OsbInvocationInfo extends InvocationInfo implements RequestInvocationInterface, ResponseInvocationInterface, ServiceDiscoveryInterface {

	/**
	 * Answers every request-side call. It also supplies the discovery object and the values cached
	 * by the lazy getters below.
	 */
	private RequestInvocationInterface requestInvocation;
	private ResponseInvocationInterface responseInvocation;
	/**
	 * Set only through setRequestInvocation. If the request invocation fails to provide it, it
	 * keeps its previous value, which is null on first use.
	 */
	private ServiceDiscoveryInterface discovery;

	public OsbInvocationInfo() {
		// Passes null for all five superclass constructor arguments, so nothing is supplied up
		// front. Ids, operation name and detection mode are filled in later by the getters here.
		super(null, null, null, null, null);
	}

	public ResponseInvocationInterface getResponseInvocation() {
		return responseInvocation;
	}

	public void setResponseInvocation(ResponseInvocationInterface responseInvocation) {
		this.responseInvocation = responseInvocation;
	}

	public ServiceDiscoveryInterface getDiscovery() {
		return discovery;
	}

	//NOTE: request value is used in more than just the request side!
	public void setRequestInvocation(RequestInvocationInterface requestInvocation) {
		// Cached values (interaction ids, operation name, detection mode) are not reset here.
		// Replacing the request invocation later therefore leaves values read from the earlier
		// one.
		this.requestInvocation = requestInvocation;
		// A failure is logged and swallowed, so the request invocation is still stored while
		// discovery keeps its old value. On a first call that value is null, and the discovery
		// getters would then throw NullPointerException.
		try {
			discovery = requestInvocation.getDiscovery();
	} catch (Exception e) {
		OsbCommonInfo.LOGGER.log(Level.WARNING, "An exception happened when getting DetectionMode", e);
		}
	}

	public RequestInvocationInterface getRequestInvocation() {
		return requestInvocation;
	}

	@Override
	public Service getRequestService() throws Exception {
    	return this.requestInvocation.getRequestService();
    }

	@Override
	public TransportSendListener getTransportSendListener() {
        return requestInvocation.getTransportSendListener();
    }

    @Override
	public String getMessageId() {
		return requestInvocation.getMessageId();
	}

	@Override
	public String getContextKey() throws Exception {
		return requestInvocation.getContextKey();
	}

	@Override
	public String getRequestLocalContextKey() throws Exception {
		return requestInvocation.getRequestLocalContextKey();
	}

	@Override
	public Object getCallerInfo() throws Exception {
		return requestInvocation.getCallerInfo();
	}

	@Override
	public void setCallerInfo(Object to) throws Exception {
		requestInvocation.setCallerInfo(to);
	}

	@Override
	public RequestMetaData getRequestMetaData() throws Exception {
		return requestInvocation.getRequestMetaData();
	}

	//NOTE: the stored invocation answers; the passed one is handed on to it
	@Override
	public String getApplicationProtocol(RequestInvocationInterface requestInvocation) throws Exception {
		return this.requestInvocation.getApplicationProtocol(requestInvocation);
	}

	@Override
	public String getTransportProtocol() throws Exception {
		return requestInvocation.getTransportProtocol();
	}

	@Override
	public String getInteractionId() throws Exception {
		// Lazy cache in an inherited field: the first non-null answer is kept. A null answer is
		// not remembered, so the delegate is asked again next time; exceptions propagate to the
		// caller.
		if (interactionId == null) {
			interactionId = requestInvocation.getInteractionId();
		}

		return interactionId;
	}

	@Override
	public String getClientInteractionId() throws Exception {
		// Same lazy caching as getInteractionId, applied to the client-side id.
		if (clientInteractionId == null) {
			clientInteractionId = requestInvocation.getClientInteractionId();
		}

		return clientInteractionId;
	}

	@Override
	public String getOperationName() {
		// Cached like the interaction id, but a delegate exception is logged and turned into a
		// null return. Callers such as getDiscoveryIdentifier therefore never see it thrown.
		if (operationName == null) {
			try {
				operationName = requestInvocation.getOperationName();
			} catch (Exception e) {
				OsbCommonInfo.LOGGER.log(Level.WARNING, "An exception happened when getting DetectionMode", e);
				return null;
			}
		}

		return operationName;
	}

	@Override
	public boolean isOneway() {
		// Unlike the other lazy getters, this queries the request side on every call and
		// overwrites the inherited isOneWay field each time. On an exception it returns false and
		// the field keeps its last value.
		try {
			isOneWay = requestInvocation.isOneway();
		} catch (Exception e) {
			OsbCommonInfo.LOGGER.log(Level.WARNING, "An exception happened when getting DetectionMode", e);
			return false;
		}

		return isOneWay;
	}

	@Override
	public BindingInfo getRequestBindingInfo() throws Exception {
		return requestInvocation.getRequestBindingInfo();
	}

	@Override
	public InputStream getRequestInputStream() throws Exception {
		return requestInvocation.getRequestInputStream();
	}

	@Override
	public String getRequestEncoding() throws Exception {
		return requestInvocation.getRequestEncoding();
	}

	@Override
	public Message getRequestAlsbMsg() {
		return requestInvocation.getRequestAlsbMsg();
	}

	@Override
	public String getDetectionMode() {
		// The superclass holds the cache, and null there means unset. A null from the request side
		// stays unset, so the next call queries again; on an exception the warning is logged and
		// null is returned without caching.
		if (super.getDetectionMode() == null) {
			try {
				setDetectionMode(requestInvocation.getDetectionMode());		//NOTE: caching it!
			} catch (Exception e) {
				OsbCommonInfo.LOGGER.log(Level.WARNING, "An exception happened when getting DetectionMode", e);
				return null;
			}
		}

		return super.getDetectionMode();
	}

	@Override
	public boolean isRequestEmptyMessage() throws Exception {
		return requestInvocation.isRequestEmptyMessage();
	}

	@Override
	public boolean isRequestMessageMonitored() throws Exception {
		return requestInvocation.isRequestMessageMonitored();
	}

	@Override
	public void propagateContextKey() throws Exception {
		requestInvocation.propagateContextKey();
	}

	/**
	 * Both the request and the response interface declare this method. This single implementation
	 * serves both and always answers from the request side.
	 */
	@Override
	public BindingInfo.Type getBindingType() throws Exception {
		return requestInvocation.getBindingType();
	}

	/**
	 * Response-side methods need setResponseInvocation to have run first, since each forwards
	 * without a check.
	 */
	@Override
	public Service getResponseService() throws Exception {
		return responseInvocation.getResponseService();
	}

	@Override
	public String getResponseLocalContextKey() throws Exception {
		return responseInvocation.getResponseLocalContextKey();
	}

	@Override
	public ResponseMetaData getResponseMetaData() throws Exception {
		return responseInvocation.getResponseMetaData();
	}

	@Override
	public String getTargetLoc(String host, int port) throws Exception {
		return responseInvocation.getTargetLoc(host, port);
	}

	@Override
	public BindingInfo getResponseBindingInfo() throws Exception {
		return responseInvocation.getResponseBindingInfo();
	}

	@Override
	public InputStream getResponseInputStream() throws Exception {
		return responseInvocation.getResponseInputStream();
	}

	@Override
	public String getResponseEncoding() throws Exception {
		return responseInvocation.getResponseEncoding();
	}

	@Override
	public Message getResponseAlsbMsg() {
		return responseInvocation.getResponseAlsbMsg();
	}

	@Override
	public boolean isFault() throws Exception {
		return responseInvocation.isFault();
	}

	@Override
	public String getErrorCode() throws Exception {
		return responseInvocation.getErrorCode();
	}

	@Override
	public String getErrorReason() throws Exception {
		return responseInvocation.getErrorReason();
	}

	@Override
	public String getErrorDetails() throws Exception {
		return responseInvocation.getErrorDetails();
	}

	@Override
	public void removeCallerInfo() throws Exception {
		responseInvocation.removeCallerInfo();
	}

	@Override
	public boolean isResponseEmptyMessage() throws Exception {
		return responseInvocation.isResponseEmptyMessage();
	}

	@Override
	public boolean isResponseMessageMonitored() throws Exception {
		return responseInvocation.isResponseMessageMonitored();
	}

	/**
	 * Discovery methods forward to the object obtained in setRequestInvocation.
	 */
	@Override
	public String getServiceLocation() {
		return discovery.getServiceLocation();
	}

	public QName getServiceQname() {
		return discovery.getServiceQname();
	}

	@Override
	public OsbServiceGenre getServiceGenre() {
		return discovery.getServiceGenre();
	}

	@Override
	public OsbEndpointGenre getEndpointGenre() {
		return discovery.getEndpointGenre();
	}

	@Override
	public String getFullName() {
		return discovery.getFullName();
	}

	@Override
	public String getTransportURI() {
		return discovery.getTransportURI();
	}

	@Override
	public boolean isSoap12() {
		return discovery.isSoap12();
	}

	@Override
	public String getPortName(com.raldevik.util.wsdl.Service service) {
		return discovery.getPortName(service);
	}

	@Override
	public com.bea.wli.sb.service.Service getDiscoveryService() {
		return discovery.getDiscoveryService();
	}

	@Override
	public String validateUri(String uri) {
		return discovery.validateUri(uri);
	}

	@Override
	public String getEndpointUri() {
		return discovery.getEndpointUri();
	}

	@Override
	public boolean isRouter() {
		return discovery.isRouter();
	}

	@Override
	public boolean needsRouter() {
		return discovery.needsRouter();
	}

	@Override
	public String getWsdlLocation() throws IOException {
		return discovery.getWsdlLocation();
	}

	@Override
	public String getWsdlUrl() throws IOException {
		return discovery.getWsdlUrl();
	}

	@Override
	public String getWsdlName() {
		return discovery.getWsdlName();
	}

	@Override
	public boolean hasWsdl() {
		return discovery.hasWsdl();
	}

	@Override
	public boolean readWsdl() {
		return discovery.readWsdl();
	}

	@Override
	public boolean isHttps() {
		return discovery.isHttps();
	}

	@Override
	public String getNewBindingName(String protoBindingName) {
		return discovery.getNewBindingName(protoBindingName);
	}

	@Override
	public boolean switchWsdlScheme() throws Exception {
		return discovery.switchWsdlScheme();
	}

	//NOTE: service location, plus the operation name when there is no WSDL
	@Override
	public String getDiscoveryIdentifier() {
		// Example: location "orders" with operation "create" and no WSDL gives "orderscreate",
		// with no separator; with a WSDL the result is just "orders". The operation comes through
		// the caching getter above, so a failing lookup adds nothing. Java concatenation turns a
		// null location into the text "null" when an operation is appended.
		String id = getServiceLocation();
		if (!hasWsdl()) {
			String operation = getOperationName();
			if (operation != null) {
				id += operation;
			}
		}

		return id;
	}
}
