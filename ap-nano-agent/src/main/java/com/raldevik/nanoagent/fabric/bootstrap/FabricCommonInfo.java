package com.raldevik.nanoagent.fabric.bootstrap;

/**
 * Interface holds all common keys used in other modes.
 * Deal with "Service target", "Service engines (BPEL|BPMN|BizRules)", "Clients (JAVA|JCA|WS)"
 */
public interface FabricCommonInfo {


    /**
     * The marker is matched as exact text, so all five colons on each side must be kept.
     */
    static final String CALLER_SOURCE_CDI = ":::::USE_CALLER:::::";

    //For extracting ECID during middleware start perform
    String FABRIC_ECID_PROP = "tracking.ecid";
    //For IPAddress processing
    String FABRIC_HTTP_REMOTE_PROP = "transport.http.remoteAddress";
    String FABRIC_HTTP_REQUEST_URL = "transport.http.requestURL";
    /**
     * Note the casing: "requestUri" here, while the line above uses "requestURL".
     */
    String FABRIC_HTTP_REQUEST_URI = "transport.http.requestUri";


    //Application
    String FABRIC_ECID_SCHEME = "oraEcid:";


    //Templates consts
    String TRAILER_NAMESPACE_btmGenerated = "_BTM_GENERATED";
    //Related with JCA generated services callback handling for example DbAdapter
    String TRAILER_SERVICENAME_callback = "_CALLBACK";
    String TRAILER_PORTNAME_port = "_port";
    /**
     * Equals TRAILER_SERVICENAME_callback followed by TRAILER_PORTNAME_port: "_CALLBACK" + "_port"
     * gives "_CALLBACK_port". Change all three together.
     */
    String TRAILER_PORTNAME_callbackPort = "_CALLBACK_port";
    String TRAILER_BINDINGNAME_observedBinding = "_ObservedBinding";


    public enum WIRE
    {wire, sourceWireURI,targetWireURI, callback}

    public enum ACTION
    {
        actionSimpleClassName, outbound, isWSAOutbound;
    }

    public enum CDI
    {
        sourceCdiName, targetCdiName;
    }

    //Common
    public enum COMMON
    {
        targetObject,
                methodName,
                requestMessage,
                compositeName,
                compositeDN,
                compositeFolder;
    }

    public enum WSDL
    {
        //WSDL section part required to specify
        definition,
                serviceQName,
                interfaceQName,
                portQName,
                operationQName,
                epLocation,
        /**
         * Unlike the entries around it, bindingProtocol sits at the original indent, but the enum
         * order is still definition, serviceQName, … epLocation, bindingProtocol,
         * additionalInterfaceQName. Reordering changes ordinal().
         */
        bindingProtocol,

        additionalInterfaceQName, //JMS wires
                additionalPortQName,
                additionalEpLocation,
                //ConfigTargetDefs for Wires only
                targetBindingName;
    }

    /**
     * Reordering these constants changes their ordinal() values.
     */
    public enum MODEL {
        //SCA section part required to specify
        compositeModel,
                componentModel,
                serviceModel,
                referenceModel,
                serviceTarget,
                serviceEngine,
                referenceTarget;
    }

    public enum COMPONENT_TYPE {
        implementationType,
        bindingType;
    }

    public enum REQUEST
    {request, messageContent}

}
