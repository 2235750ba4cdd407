/*
 * Carries the description of one intercepted call through the preprocessors. It holds the service
 * and operation names with their namespaces, the target class, the arguments and return value, the
 * genres, the detection mode, and the request URI, path and host. Most fields are plain get/set
 * pairs that preprocessors overwrite in place. Port type, port and binding names fall back to
 * names derived from the service name, and that derived base is cached in serviceNameBase until
 * setServiceName clears it.
 */
package com.raldevik.nanoagent.preprocessors;

import com.raldevik.nanoagent.messaging.DetectionMode;
import com.raldevik.nanoagent.utils.HostPort;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.nanoagent.ServiceGenre;

public class PreprocessorContext {
	private String serviceName;
	private String operationName;
	private String serviceNamespace;
	private String operationNamespace;
	/**
	 * Class from which ServiceAggregationPreprocessor.createWSDL emits the WSDL.
	 */
	private Class clazz;
	private Object[] params;
	private Class[] paramTypes;
	private Object returnValue;
	private ServiceGenre serviceGenre;
	private EndpointGenre epGenre;
	private DetectionMode detectionMode;
	private String requestUri;
	private String requestPath;
	private HostPort hostPort;

    /**
     * Explicit overrides; while null, the getters derive the name from getServiceNameBase.
     */
    private String portTypeName;
    private String portName;
    private String bindingName;
    /**
     * Cache for getServiceNameBase; null means it has not been computed for the current service
     * name.
     */
    private String serviceNameBase;

	/**
	 * params, paramTypes, returnValue and the three WSDL names start null and are filled only
	 * through setters.
	 */
	public PreprocessorContext(
							String serviceName, 
							String operationName,
							String serviceNamespace, 
							String operationNamespace, 
							Class clazz,
							ServiceGenre serviceGenre,
							EndpointGenre epGenre,
							DetectionMode detectionMode,
							String requestUri,
							String requestPath,
							HostPort hostPort) {
		
		this.serviceName = serviceName;
		this.operationName = operationName;
		this.serviceNamespace = serviceNamespace;
		this.operationNamespace = operationNamespace;
		this.clazz = clazz;
		this.serviceGenre = serviceGenre;
		this.epGenre = epGenre;
		this.detectionMode = detectionMode;
		this.requestUri = requestUri;
		this.requestPath = requestPath;
		this.hostPort = hostPort;
	}

	@Override
	public String toString() {
		return (new StringBuilder())
			.append("serviceName: ").append(serviceName).append(" , ")
			.append("operationName: ").append(operationName).append(" , ")
			.append("serviceNamespace: ").append(serviceNamespace).append(" , ")
			.append("operationNamespace: ").append(operationNamespace).append(" , ")
			.append("detectionMode: ").append(detectionMode).append(" , ")
			.append("requestUri: ").append(requestUri).append(" , ")
			.append("requestPath: ").append(requestPath)
			.toString();
	}
	
	/**
	 * The three WSDL names are copied from the raw fields rather than the getters, so a null in
	 * the source stays null and this context keeps deriving them from its own service name.
	 * Service name, namespaces, class, URI and genres are not copied, and the params array
	 * reference is shared, not cloned.
	 */
	protected void copyFrom(PreprocessorContext srcPctx) {
		this.setOperationName(srcPctx.getOperationName());
		this.setRequestPath(srcPctx.getRequestPath());
		this.setParams(srcPctx.getParams());
		this.portName = srcPctx.portName;
		this.portTypeName = srcPctx.portTypeName;
		this.bindingName = srcPctx.bindingName;
	}
	
	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
        // Drop the cached base so the derived port, port type and binding names follow the new
        // service name.
        this.serviceNameBase = null;
	}

	public String getOperationName() {
		return operationName;
	}

	public void setOperationName(String operationName) {
		this.operationName = operationName;
	}

	public String getServiceNamespace() {
		return serviceNamespace;
	}

	public void setServiceNamespace(String serviceNamespace) {
		this.serviceNamespace = serviceNamespace;
	}

	public String getOperationNamespace() {
		return operationNamespace;
	}

	public void setOperationNamespace(String operationNamespace) {
		this.operationNamespace = operationNamespace;
	}

	public Class getClazz() {
		return clazz;
	}

	public void setClazz(Class clazz) {
		this.clazz = clazz;
	}
	
	public Object[] getParams() {
		return params;
	}

	public void setParams(Object[] params) {
		this.params = params;
	}
	
	public Class[] getParamTypes() {
		return paramTypes;
	}
	
	public void setParamTypes(Class[] paramTypes) {
		this.paramTypes = paramTypes;
	}

	public ServiceGenre getServiceGenre() {
		return serviceGenre;
	}

	public EndpointGenre getEpGenre() {
		return epGenre;
	}
	
	public DetectionMode getDetectionMode() {
		return detectionMode;
	}
	
	public String getRequestUri() {
		return requestUri;
	}

	public void setRequestUri(String requestUri) {
		this.requestUri = requestUri;
	}
	
	public String getRequestPath() {
		return requestPath;
	}

	public void setRequestPath(String requestPath) {
		this.requestPath = requestPath;
	}
	
	public HostPort getHostPort() {
		return hostPort;
	}

	public Object getReturnValue() {
		return returnValue;
	}

	public void setReturnValue(Object returnValue) {
		this.returnValue = returnValue;
	}

    /**
     * Example: with serviceName "OrderService" and no override this returns "OrderPortType".
     */
    public String getPortTypeName() {
        if (portTypeName == null)
            return getServiceNameBase() + "PortType";
        return portTypeName;
    }

    public void setPortTypeName(String portTypeName) {
        this.portTypeName = portTypeName;
    }

    public String getPortName() {
        if (portName == null)
            return getServiceNameBase() + "Port";
        return portName;
    }

    public void setPortName(String portName) {
        this.portName = portName;
    }

    public String getBindingName() {
        if (bindingName == null)
            return getServiceNameBase() + "Binding";
        return bindingName;
    }

    public void setBindingName(String bindingName) {
        this.bindingName = bindingName;
    }

    /**
     * Strips one trailing "Service" and caches the result. "OrderService" gives "Order". A name
     * that is exactly "Service" is kept whole because the length check fails, and "Orders" stays
     * unchanged. serviceName must be non-null when nothing is cached yet, since endsWith is called
     * on it.
     */
    private String getServiceNameBase() {
        if (serviceNameBase == null) {
            serviceNameBase = serviceName;
            if (serviceName.endsWith("Service") && (serviceName.length() > "Service".length()))
                serviceNameBase = serviceName.substring(0, serviceName.lastIndexOf("Service"));
        }
        return serviceNameBase;
    }
}
