/*
 * Extends the Axis fromJava Emitter so the generated WSDL carries a single operation whose name
 * and namespace come from a WsdlOperationSource. emit builds a Definition for the requested mode
 * and serializes it through a WSDL factory chosen by a system property. writePortType is the hook
 * that injects the operation, and writeOperation renames it through an optional OperationMapper
 * and can add a SOAP action. setOperationSource must be called before emission, because
 * writePortType dereferences the source.
 */
package com.raldevik.nanoagent.sdk.wsdl;

import com.raldevik.nanoagent.utils.Utils;
import com.raldevik.nanoagent.wsdl.OperationMapper;
import com.raldevik.org.apache.axis.AxisFault;
import com.raldevik.org.apache.axis.description.OperationDesc;
import com.raldevik.org.apache.axis.description.ParameterDesc;
import com.raldevik.org.apache.axis.encoding.TypeMappingImpl;
import com.raldevik.org.apache.axis.wsdl.fromJava.Emitter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.wsdl.Operation;
import javax.wsdl.OperationType;
import javax.wsdl.PortType;
import javax.wsdl.WSDLException;
import javax.wsdl.factory.WSDLFactory;
import javax.xml.namespace.QName;
import javax.xml.parsers.ParserConfigurationException;

import oracle.j2ee.ws.wsdl.factory.WSDLFactoryImpl;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Customized version of Axis Emitter that emits a WSDL holding the single
 * operation supplied by a WsdlOperationSource.
 */
public class SingleOpEmitterExtension extends Emitter {
    private static boolean _apDoNotTranslate;
    /**
     * When true, writeOperation derives a SOAPAction from the operation name and the in-parameter
     * types.
     */
    protected  boolean addSoapAction     = false;
    /**
     * Optional; when null, operation names are emitted unchanged.
     */
    protected  OperationMapper operationMapper  = null;
    private WsdlOperationSource opSource = null;
    /**
     * When set, an operation whose return class is null or void is emitted with the one-way
     * exchange pattern.
     */
    private boolean convertVoidToOneway = false;
    
        /**
         * Read once at class load. AP_NANO_USE_SYSTEM_WSDL_FACTORY=true (in any case) selects
         * WSDLFactory.newInstance(), and any other value selects the imported WSDLFactoryImpl;
         * changing the property later has no effect.
         */
        private static boolean   useSystemWsdlFactory = System.getProperty("AP_NANO_USE_SYSTEM_WSDL_FACTORY", "false")
            .equalsIgnoreCase("true");
    
    static {
        // Runs once when the class loads and sets a static flag on TypeMappingImpl, so it affects
        // every user of that class in the JVM, not just this emitter.
        TypeMappingImpl.dotnet_soapenc_bugfix = true;
    }
    
    /** 
     * Constructor
     */
    public SingleOpEmitterExtension(boolean convertVoidToOneway) {
        super();
        this.convertVoidToOneway = convertVoidToOneway;
    }
    
    /**
     * Emits WSDL based on set properties
     * @param mode Mode the mode for emitting the WSDL.
     * @return generated document, or null for an unknown mode
     */
    public Document emit(int mode) throws IOException, WSDLException, SAXException,
                                           ParserConfigurationException {
        // Returns null for an unrecognized mode, because the default branch leaves doc unset.
        Document doc = null;
        Definition def;

        switch (mode) {
            case MODE_ALL:
                def = getWSDL();
                // Full and interface modes update type namespaces before writing and insert the
                // types fragment into the document afterwards; implementation mode skips both
                // steps.
                types.updateNamespaces();
                doc = getWSDLFactory().newWSDLWriter()
                                      .getDocument(def);
                types.insertTypesFragment(doc);
                break;

            case MODE_INTERFACE:
                def = getIntfWSDL();
                types.updateNamespaces();
                doc = getWSDLFactory().newWSDLWriter()
                                      .getDocument(def);               
                types.insertTypesFragment(doc);
                break;

            case MODE_IMPLEMENTATION:
                def = getImplWSDL();
                doc = getWSDLFactory().newWSDLWriter()
                                      .getDocument(def);
                break;

            default:
                break;
        }
        return doc;        
    }

    /**
     * Creates the WSDL definition with the configured factory.
     */
    protected Definition createDefinition() throws WSDLException, SAXException, IOException, ParserConfigurationException  {
        // Overridden so definitions are created by the same factory choice that later writes them.
        return getWSDLFactory().newDefinition();
    }
    
    
    /**
     * A new factory instance is created on each call.
     */
    private WSDLFactory getWSDLFactory() throws WSDLException {
        return useSystemWsdlFactory ? WSDLFactory.newInstance()
                                    : (WSDLFactory) (Object) new WSDLFactoryImpl();
    }
    
    
    /**
     * @param operationMapper operationMapper to set
     */
    public void setOperationMapper(OperationMapper operationMapper) {
        this.operationMapper = operationMapper;
    }
    
    /**
     * @param addSoapAction true if soapAction fields should be filled in, false otherwise.
     */
    public void setAddSoapAction(boolean addSoapAction) {
        this.addSoapAction = addSoapAction;
    }
    
    /**
     * Writes a port type holding the single operation supplied by the
     * operation source.
     */
    protected void writePortType(Definition def, Binding binding)
            throws WSDLException, AxisFault {
        // The port type is looked up by interface namespace and port type name. An existing one is
        // reused, and if the binding already has operations, nothing more is written.
        QName qName = new QName(getIntfNamespace(), getPortTypeName());
        PortType portType = def.getPortType(qName);
        boolean newPortType = false;
        if (portType == null) {
            portType = def.createPortType();
            portType.setUndefined(false);
            portType.setQName(qName);
            newPortType = true;
        } else if ( binding.getBindingOperations().size() > 0 )
            // existing port type whose binding already has operations
            return;
        
        // now create a method operation
        String opName = opSource.getOperationName();
        String opNS = opSource.getOperationNamespace();
        // The operation is built with no parameters, and its element QName joins the source's
        // namespace and operation name; for example, name getQuote in namespace urn:x gives
        // {urn:x}getQuote.
        ParameterDesc[] parameterDescs = new ParameterDesc[0];
        
        OperationDesc oDesc = new OperationDesc(opName, parameterDescs,
                new QName(opNS, opName));
        if (convertVoidToOneway && (oDesc.getReturnClass() == null
                || oDesc.getReturnClass() == void.class)) {
            oDesc.setMep(OperationType.ONE_WAY);
        }
        ArrayList operations = new ArrayList();
        operations.add(oDesc);

        // Snapshot used to pick the descriptor whose messages are written. With only one
        // operation, the single entry has the same zero parameters and matches itself, so
        // messageOper stays thisOper.
        Object[] operationArray = operations.toArray();
        for (Iterator i = operations.iterator(); i.hasNext();) {            
            OperationDesc thisOper = (OperationDesc) i.next();
            BindingOperation bindingOper =
                    writeOperation(def, binding, thisOper);
            Operation oper = bindingOper.getOperation();
            OperationDesc messageOper = thisOper;
            if (messageOper.getDocumentation() != null)
                oper.setDocumentationElement(createDocumentationElement(
                        messageOper.getDocumentation()));
            if (operationArray != null) {
                boolean match = false;
                if (operationArray != null) {
                    for (int j = 0; j < operationArray.length && !match; j++) {
                        OperationDesc tmpOper =
                                (OperationDesc) operationArray[j];
                        
                        // We consider it a match if both operations have the
                        // same number of parameters, and the mode and javaType
                        // class of all the parameters are the same.
                        if (tmpOper.getParameters()
                                    .size() == thisOper.getParameters().size()) {                           
                            boolean allParamsMatch = true;
                            for (int k = 0; 
                                    k < thisOper.getParameters().size() 
                                       && allParamsMatch; 
                                    k++) {
                                if (tmpOper.getParameter(k).getMode() != thisOper.getParameter(k).getMode() ||
                                    !tmpOper.getParameter(k).getJavaType().
                                        equals(thisOper.getParameter(k).getJavaType()))
                                    allParamsMatch = false;
                            }
                            if (allParamsMatch) {
                                match = true;
                                messageOper = tmpOper;
                            }
                        }
                    }
                }
            }
            // Messages are written from the matched descriptor, and the operation is added only to
            // a newly created port type.
            writeMessages(def, oper, messageOper, bindingOper);
            if (newPortType) {
                portType.addOperation(oper);
            }
        }
        

        // A port type found in the definition is already registered, so only a new one is added;
        // in both cases the binding is linked to it.
        if (newPortType) {
            def.addPortType(portType);
        }
        binding.setPortType(portType);
    }
    
    
    /**
     * Overridden to map operation names and add SOAPAction
     */
    protected BindingOperation writeOperation(Definition def, 
            Binding binding, OperationDesc oper)
    {
        
        // Map the local part of the element QName and preserve the namespace.
        if(operationMapper!=null) {
            // With a mapper, the local part of the element QName is mapped while its namespace is
            // kept, and the operation name takes the same mapped value; without an element local
            // part, only the name is mapped.
            QName elemQName = oper.getElementQName();
            if( elemQName!=null && elemQName.getLocalPart()!=null ) {
                String mappedName = operationMapper.mapOperation(elemQName.getLocalPart());
                QName newQName = new QName(elemQName.getNamespaceURI(), mappedName);
                oper.setElementQName(newQName);
                oper.setName(mappedName);
            } else  {
                oper.setName(operationMapper.mapOperation(oper.getName()));
            }
        }
        
        // The SOAPAction is built from the name after mapping, so mapping has to come first. The
        // in-parameter Java types form the signature; an operation with no parameters passes an
        // empty Class array.
        if(addSoapAction) {
            List paramList = oper.getAllInParams();
            Class[] params = new Class[paramList.size()];
            for( int i=0; i<params.length; i++ ) {
                params[i] = ((ParameterDesc)paramList.get(i)).getJavaType();
            }
            oper.setSoapAction(Utils.constructWsdlSoapAction(oper.getName(), params));
        }
        
        // The base class writes the binding operation using the adjusted descriptor.
        return super.writeOperation(def, binding, oper);
    }
        
    public void setOperationSource(WsdlOperationSource opSource) {
        // Must be set before emit, because writePortType reads its name and namespace without a
        // null check.
        this.opSource = opSource;  
    }
    
    
}
