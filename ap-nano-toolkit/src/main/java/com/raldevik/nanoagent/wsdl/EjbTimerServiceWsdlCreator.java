package com.raldevik.nanoagent.wsdl;

import com.raldevik.nanoagent.utils.Utils;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.nanoagent.ServiceGenre;

import java.lang.reflect.Method;

public class EjbTimerServiceWsdlCreator {

    /**
     * Target namespace; it is also bound to the impl and intf prefixes in the header and used as
     * the SOAP body namespace of every binding operation.
     */
    protected String targetNamespace;
    protected String portTypeName;
    protected String bindingName;
    protected String serviceElementName;
    protected String servicePortName;
    protected String locationUrl;

    /**
     * Header template whose single argument {0} fills the target namespace, the impl prefix and
     * the intf prefix, so all three always hold the same URI.
     */
    public static final String defsElementPrefix =
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                    "<wsdl:definitions targetNamespace=\"{0}\""+ //target namespace
                    " xmlns=\"http://schemas.xmlsoap.org/wsdl/\""+
                    " xmlns:apachesoap=\"http://xml.apache.org/xml-soap\""+
                    " xmlns:impl=\"{0}\""+ //implementation (structure) namespace
                    " xmlns:intf=\"{0}\""+ //interface (binding) namespace
                    " xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\""+
                    " xmlns:wsdl=\"http://schemas.xmlsoap.org/wsdl/\""+
                    " xmlns:wsdlsoap=\"http://schemas.xmlsoap.org/wsdl/soap/\""+
                    " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">\n";


    public static final String defsSuffix="</wsdl:definitions>";
    public static final String pTypePrefix= "<wsdl:portType name=\"{0}\">\n";
    public static final String pTypeSuffix ="</wsdl:portType>\n";
    public static final String pTypeOpPrefix="<wsdl:operation name=\"{0}\" parameterOrder=\"{1}\">\n";
    public static final String pTypeOpSuffix="</wsdl:operation>\n";
    /**
     * Binding opener; argument {1} follows the impl prefix, so the port type name resolves in the
     * target namespace. The style is fixed to rpc, and the transport is a fixed URN, the same one
     * FragmentRouterWsdlCreator writes into the bindings that Axis generates.
     */
    public static final String bindPrefix= "<wsdl:binding name=\"{0}\" type=\"impl:{1}\">\n"+
            "<wsdlsoap:binding style=\"rpc\" transport=\"urn:com.raldevik.transport.observer\"/>\n";

    public static final String bindSuffix = "</wsdl:binding>\n";
    public static final String bindOpPrefix = "<wsdl:operation name=\"{0}\">\n"+ //op name
            "<wsdlsoap:operation soapAction=\"{1}\"/>\n";// soap-action

    public static final String bindOpSuffix = "</wsdl:operation>\n";
    /**
     * The message name is the method name followed by Request or Response; for example cancel and
     * Request give cancelRequest, which the port type refers to as impl:cancelRequest.
     */
    public static final String messagePrefix = "<wsdl:message name=\"{0}{1}\">\n";
    public static final String messageSuffix = "</wsdl:message>\n";
    /**
     * Service template; its arguments are, in order, the service name, the endpoint genre id, the
     * binding name, the port name and the address location. The apWsdlExt prefix used by the genre
     * attribute is declared on the port element itself.
     */
    public static final String service =
            "<wsdl:service name=\"{0}\">\n"+ // service (element) name
                    "<wsdl:port apWsdlExt:genre=\"{1}\" binding=\"impl:{2}\" name=\"{3}\" xmlns:apWsdlExt=\"http://namespace.raldevik.com/wsdlExtensions\">\n"+ //genre, binding (name), service port name
                    "<wsdlsoap:address location=\"{4}\"/>\n"+ //location
                    "</wsdl:port>\n"+
                    "</wsdl:service>\n";
    /**
     * Fixed types block; Timer extends xsd:anyType with no content of its own.
     */
    public static final String TimerSchema =
            "<wsdl:types>\n" +
                    "<xsd:schema targetNamespace=\"http://ejb.javax\">\n" +
                    "<xsd:import namespace=\"http://schemas.xmlsoap.org/soap/encoding/\"/>\n"+
                    "<xsd:complexType name=\"Timer\">\n" +
                    "<xsd:complexContent>\n" +
                    "<xsd:extension base=\"xsd:anyType\"/>\n" +
                    "</xsd:complexContent>\n" +
                    "</xsd:complexType>\n" +
                    "</xsd:schema>\n" +
                    "</wsdl:types>";

    public EjbTimerServiceWsdlCreator(String serviceElementName,
                                      String targetNamespace,
                                      String portTypeName,
                                      String bindingName,
                                      String servicePortName,
                                      String locationUrl) {
        this.serviceElementName = serviceElementName;
        this.targetNamespace = targetNamespace;
        this.portTypeName = portTypeName;
        this.bindingName = bindingName;
        this.servicePortName = servicePortName;
        this.locationUrl = locationUrl;
    }

    /**
     * Returns the whole WSDL text; a null or empty methods array still yields an empty port type
     * and an empty binding. epGenre must be non-null because its genre id is read for the service
     * port. Every pass walks the methods in the same order, so the messages, port type operations
     * and binding operations follow one sequence.
     */
    public final String emitWsdl(Method[] methods,
                                 ServiceGenre serviceGenre,
                                 EndpointGenre epGenre) {
        StringBuffer sb = new StringBuffer();
        sb.append(java.text.MessageFormat.format(defsElementPrefix,new Object[]{/*target*/targetNamespace}));
        sb.append(TimerSchema);


        int nm = (methods == null)? 0: methods.length;
        for (int i = 0; i< nm; i++) {
            Method method =  methods[i];
            addMessages(sb,method);
        }
        // The port type is opened only after all messages are written, because WSDL places
        // messages before the port types that refer to them.
        sb.append(java.text.MessageFormat.format(pTypePrefix,new Object[]{portTypeName}));
        for (int i = 0; i< nm; i++) {
            Method method =  methods[i];
            addPortTypeOperation(sb, method);
        }
        sb.append(pTypeSuffix);

        sb.append(java.text.MessageFormat.format(bindPrefix,new Object[]{bindingName, portTypeName}));

        for (int i = 0; i< nm; i++) {
            Method method =  methods[i];
            addBindingOperation(sb,method, targetNamespace);
        }
        sb.append(bindSuffix);
        // The service is written last before the closing tag, after the binding that it names.
        sb.append(java.text.MessageFormat.format(service,new Object[]{serviceElementName,
                epGenre.getGenreId(),
                bindingName,
                servicePortName,
                locationUrl}));
        sb.append(defsSuffix);

        return sb.toString();
    }

    public String getTargetNamespace() {
        return targetNamespace;
    }

    public void setTargetNamespace(String targetNamespace) {
        this.targetNamespace = targetNamespace;
    }

    public String getPortTypeName() {
        return portTypeName;
    }

    public void setPortTypeName(String portTypeName) {
        this.portTypeName = portTypeName;
    }

    public String getBindingName() {
        return bindingName;
    }

    public void setBindingName(String bindingName) {
        this.bindingName = bindingName;
    }

    public String getServiceElementName() {
        return serviceElementName;
    }

    public void setServiceElementName(String serviceElementName) {
        this.serviceElementName = serviceElementName;
    }

    public String getServicePortName() {
        return servicePortName;
    }

    public void setServicePortName(String servicePortName) {
        this.servicePortName = servicePortName;
    }

    public String getLocationUrl() {
        return locationUrl;
    }

    public void setLocationUrl(String locationUrl) {
        this.locationUrl = locationUrl;
    }

    /**
     * Writes one binding operation. The soapAction comes from Utils.constructWsdlSoapAction, given
     * the method name and its parameter types. The input body is encoded in the tns namespace, and
     * an output is added only for non-void methods, matching addPortTypeOperation. Overloaded
     * methods share a name, so they produce operations with the same name.
     */
    private void addBindingOperation(StringBuffer sb, Method method, String tns ) {
        sb.append(java.text.MessageFormat.format(bindOpPrefix,new Object[] {method.getName(),
                Utils.constructWsdlSoapAction(method.getName(), method.getParameterTypes())}));
        sb.append(java.text.MessageFormat.format("<wsdl:input name=\"{0}Request\">\n"+
                "<wsdlsoap:body encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" namespace=\"{1}\" use=\"encoded\"/>\n"+
                "</wsdl:input>\n"  , new Object[]{method.getName(), tns}));
        if (! method.getReturnType().equals(Void.TYPE) ) {
            sb.append(java.text.MessageFormat.format("<wsdl:output name=\"{0}Response\">\n"+
                    "<wsdlsoap:body encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" namespace=\"{1}\" use=\"encoded\"/>\n"+
                    "</wsdl:output>\n"  , new Object[]{method.getName(), tns}));
        }
        sb.append(bindOpSuffix);
    }

    /**
     * Writes the abstract operation: parameterOrder lists the part names from getParameterOrder,
     * and the input and output point to the Request and Response messages by name. A void method
     * gets no output element.
     */
    private void addPortTypeOperation(StringBuffer sb, Method method) {
        sb.append(java.text.MessageFormat.format(pTypeOpPrefix, new Object[] {method.getName(), getParameterOrder(method.getParameterTypes())}));
        sb.append(java.text.MessageFormat.format("<wsdl:input message=\"impl:{0}Request\" name=\"{0}Request\"/>\n", new Object[]{method.getName()}));
        if (! method.getReturnType().equals(Void.TYPE) ) {
            sb.append(java.text.MessageFormat.format("<wsdl:output message=\"impl:{0}Response\" name=\"{0}Response\"/>\n", new Object[]{method.getName()}));
        }
        sb.append(pTypeOpSuffix);
    }

    /**
     * Builds the space-separated list in0, in1, ... with no trailing space; three parameters give
     * "in0 in1 in2", and no parameters give an empty string.
     */
    private String getParameterOrder(Class[] params) {
        StringBuffer paramBuf = new StringBuffer();
        int np = (params == null)? 0 : params.length;
        for(int j = 0 ; j < np; j++) {
            paramBuf.append("in").append(j); // hard coded format: in<param number>
            if(j != np - 1) {
                paramBuf.append(" ");
            }
        }
        return paramBuf.toString();
    }


    /**
     * Writes the Request and Response messages for one method. Parameter j becomes part inj, the
     * same name that getParameterOrder produces, and a parameter whose schema type lookup returns
     * null gets no part. The return value becomes the part named after the method plus Return.
     */
    private void addMessages(StringBuffer sb, Method method) {
        Class[] params = method.getParameterTypes();
        int np = (params == null)? 0: params.length;
        sb.append(java.text.MessageFormat.format(messagePrefix, new Object[]{method.getName(), "Request"}));
        for (int j = 0; j< np; j++) {
            Class param = params[j];
            if (com.raldevik.nanoagent.java.utils.Utils.getSchemaTypeFromClass(param) != null)
                sb.append("<wsdl:part name=\"in").append(j).
                        append("\" type=\"").append(com.raldevik.nanoagent.java.utils.Utils.getSchemaTypeFromClass(param)).
                        append("\"/>\n");

        }
        // messageSuffix has no placeholders, so formatting it with an empty array gives back the
        // same text.
        sb.append(java.text.MessageFormat.format(messageSuffix, new Object[]{}));
        Class retCls = method.getReturnType();
        if (null != retCls) {
            sb.append(java.text.MessageFormat.format(messagePrefix, new Object[]{method.getName(),"Response"}));
            if (com.raldevik.nanoagent.java.utils.Utils.getSchemaType(retCls) != null)
                sb.append("<wsdl:part name=\"").append(method.getName()).append("Return\" type=\"").
                        append(com.raldevik.nanoagent.java.utils.Utils.getSchemaTypeFromClass(retCls)).
                        append("\"/>\n");
            sb.append(java.text.MessageFormat.format(messageSuffix, new Object[]{}));
        }
    }
}
