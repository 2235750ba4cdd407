package com.raldevik.nanoagent.jaxrs.utils.wsdl;

import com.raldevik.nanoagent.jaxrs.weblogic.bootstrap.JaxrsMethodInfo;
import com.raldevik.nanoagent.utils.Utils;

import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.List;

/**
 * Emits WSDL port type and binding fragments, one operation per JaxrsMethodInfo, appending to a
 * builder the caller supplies.
 */
public class JaxrsEndPoint {
    /**
     * List of JaxrsMethodInfo for this JaxrsEndPoint instance
     */
    private List<JaxrsMethodInfo> methodInfos;

    /**
     * Templates  used to generate WSDL
     */
    protected static final String pTypeOpPrefix =
        "<wsdl:operation name=\"{0}\" parameterOrder=\"{1}\">\n";
    
    protected static final String pTypeOpSuffix =
        "</wsdl:operation>\n";
       
    protected static final String bindOpPrefix =
        "<wsdl:operation name=\"{0}\">\n" +
        "<wsdlsoap:operation soapAction=\"{1}\"/>\n";
    
    protected static final String bindOpSuffix =
        "</wsdl:operation>\n";
    
    /**
     * Placeholders in order: genre, binding name without the impl prefix, port name, address
     * location.
     */
    protected static final String endpoint =
        "<wsdl:port apWsdlExt:genre=\"{0}\" binding=\"impl:{1}\" name=\"{2}\" " +
        "xmlns:apWsdlExt=\"http://namespace.raldevik.com/wsdlExtensions\">\n" +
        "<wsdlsoap:address location=\"{3}\"/>\n" +
        "</wsdl:port>\n";

    /**
     * Message names are the operation name plus Request or Response. The binding input and output
     * names below must use the same suffixes.
     */
    protected static final String inputMessage =
        "<wsdl:input message=\"impl:{0}Request\" name=\"{0}Request\"/>\n";
    
    protected static final String outputMessage =
        "<wsdl:output message=\"impl:{0}Response\" name=\"{0}Response\"/>\n" ;

    /**
     * Encoded SOAP body in the namespace given to generateBindString.
     */
    protected static final String bindOpInput =
        "<wsdl:input name=\"{0}Request\">\n" +
        "<wsdlsoap:body encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" " +
        "namespace=\"{1}\" use=\"encoded\"/>\n" + 
        "</wsdl:input>\n";

    protected static final String bindOpOutput =
        "<wsdl:output name=\"{0}Response\">\n" +
        "<wsdlsoap:body encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" " +
        "namespace=\"{1}\" use=\"encoded\"/>\n" +
        "</wsdl:output>\n";    

    /**
     * Base constructor
     * @param methodInfoList List of JaxrsMethodInfo objects for this endpoint
     */
    public JaxrsEndPoint(List<JaxrsMethodInfo> methodInfoList) {
        // The list is kept as passed, not copied, so later changes to it show up in generated
        // WSDL.
        methodInfos = methodInfoList;
    }

    /**
     * Getter method for methodInfos
     * @return List of  JaxrsMethodInfo objects for this endpoint
     */
    public List<JaxrsMethodInfo> getMethodInfos() {
        return methodInfos;
    }    
    
    /**
     * Generates port types for each resource model of this JaxrsEndPoint object
     *
     */
    public void generatePortType(StringBuilder sb) {
        for (JaxrsMethodInfo jaxrsMethodInfo : methodInfos) {
            addPortTypeOperation(sb, jaxrsMethodInfo);
        }
    }

    /**
     * determines parameter order for operation
     * @param params Method parameter types
     * @return parameter order string
     */ 
    protected String getParameterOrder(Class[] params) {
        StringBuilder paramBuff = new StringBuilder();
        // A null array gives an empty order string.
        int np = (params == null) ? 0 : params.length;
        for(int j=0; j < np; j++) {
            paramBuff.append("in").append(j);
            // Names are single-space separated with no trailing space, e.g. three params give "in0
            // in1 in2".
            if (j != np - 1) paramBuff.append(" ");
        }
        return paramBuff.toString();
    }
    
    /**
     * Adds WSDL port type operation
     * @param sb builder to add operation to
     * @param methodInfo JaxrsMethodInfo object to  generate an operation for
     *
     **/
    protected void addPortTypeOperation(StringBuilder sb,
                                        JaxrsMethodInfo methodInfo) {
        Method method = methodInfo.getMethodInfo();
        // generate operation
        String operationName = methodInfo.getOperationName();
        // Only the parameter count matters here. The order lists positional names, not types.
        Class[] params = method.getParameterTypes();        
        sb.append(MessageFormat.format(pTypeOpPrefix, operationName,
                                        getParameterOrder(params)));
        //generate in message
        sb.append(MessageFormat.format(inputMessage, operationName));
        //generate out message
        sb.append(MessageFormat.format(outputMessage, operationName));         
        // The suffix closes the operation element, so it must follow the input and output
        // messages.
        sb.append(pTypeOpSuffix);
    }

    /**
     * Generates bindings for all  resource models of this JaxrsEndPoint object
     * @param namespace namespace for WSDL
     * @param sb Writer for generated string
     */    
    public void generateBindString(StringBuilder sb, String namespace) {
        for (JaxrsMethodInfo methodInfo : methodInfos) {            
            addBindingOperation(sb, namespace, methodInfo);            
        }        
    }

    /**
     * Adds WSDL binding operation
     * @param sb builder to add operation to
     * @param namespace namespace for WSDL
     * @param methodInfo JaxrsMethodInfo object to  generate an operation for     
     */
    protected void addBindingOperation(StringBuilder sb, String namespace,
                                       JaxrsMethodInfo methodInfo)
    {
        Method method = methodInfo.getMethodInfo();
        String operationName = methodInfo.getOperationName();
        // soapAction is built from the operation name and the parameter types.
        sb.append(MessageFormat.format(bindOpPrefix, operationName,
                Utils.constructWsdlSoapAction(operationName, method.getParameterTypes())));
            
        sb.append(MessageFormat.format(bindOpInput, operationName, namespace));
        sb.append(MessageFormat.format(bindOpOutput, operationName, namespace));
        // Order matters: prefix, input, output, then the suffix that closes the element.
        sb.append(bindOpSuffix);
    }
}
