package com.raldevik.nanoagent.wsdl;

import com.raldevik.nanoagent.utils.Utils;
import com.raldevik.org.apache.axis.AxisFault;
import com.raldevik.org.apache.axis.description.OperationDesc;
import com.raldevik.org.apache.axis.description.ParameterDesc;
import com.raldevik.org.apache.axis.encoding.TypeMappingImpl;
import com.raldevik.org.apache.axis.wsdl.fromJava.Emitter;

import java.io.IOException;
import java.util.List;

import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.wsdl.Message;
import javax.wsdl.Operation;
import javax.wsdl.OperationType;
import javax.wsdl.Output;
import javax.wsdl.PortType;
import javax.wsdl.WSDLException;
import javax.wsdl.factory.WSDLFactory;
import javax.xml.namespace.QName;
import javax.xml.parsers.ParserConfigurationException;

import oracle.j2ee.ws.wsdl.factory.WSDLFactoryImpl;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Emitter that writes a single operation with no parameters, named by the constructor arguments,
 * instead of the operations of a class.
 */
public class ServletEmitterExtension extends Emitter
  {
  
  //
  // Solve a dotnet problem with soap embedded data
  //
  static {
    // This sets the same JVM-wide flag as the other emitter extension.
    TypeMappingImpl.dotnet_soapenc_bugfix = true;
  }
  
  private static boolean _apDoNotTranslate = false;
  /**
   * The property is read once at class load; any case of "true" selects the factory from
   * WSDLFactory.newInstance().
   */
  private static boolean useSystemWsdlFactory = 
       System.getProperty("AP_NANO_USE_SYSTEM_WSDL_FACTORY", "false").equalsIgnoreCase("true");
  
  
  
  /**
   * Determines if the void return types are to be converted to one-way.
   */
  private boolean convertVoidToOneway;
  
  /**
   * Confirms whether or not to add soap action to the WSDL.
   */
  protected boolean addSoapAction = false;
  
  /**
   * Operation mapper used to rename the emitted operations.
   */
  protected OperationMapper operationMapper = null;
  
  private String operationName   = null;
  private String operationNamespace   = null;
  /**
   * This is read only while the port type is written, so setMakeOneWay must be called before emit.
   */
  private boolean makeOneWay = false;
  
  /**
   * Creates an emitter for a single operation.
   */
  public ServletEmitterExtension(boolean convertVoidToOneway, String operationName, String operationNamespace)  {
        super();
        this.convertVoidToOneway = convertVoidToOneway;
        this.operationName = operationName;
        this.operationNamespace = operationNamespace;
  }
  
  
    /**
     * emit the WSDL based on the specified 'mode' type
     * @return org.w3c.dom.Document
     */
    public Document emit(int mode) 
        throws IOException, WSDLException, SAXException,
            ParserConfigurationException 
    {
        Definition def = null;
        Document doc = null;

        // Same modes as the other emitter: 0 is the whole WSDL, 1 is the interface, 2 is the
        // implementation, and any other value returns null. Types are inserted only for 0 and 1.
        switch (mode) {
        case 0:
            // get the WSDL for the entire document
            def = getWSDL();
            types.updateNamespaces(); // tells types to sync up the namespaces
                                      // for any arrays
            doc = getWSDLFactory().newWSDLWriter().getDocument(def);
            types.insertTypesFragment(doc);
            break;
        case 1:
            // get the WSDL for the interface.
            def = getIntfWSDL();
            types.updateNamespaces(); // tells types to sync up the namespaces
                                      // for any arrays which might have been
                                      // created by processing the interface.
            doc = getWSDLFactory().newWSDLWriter().getDocument(def);

            types.insertTypesFragment(doc);
            break;
        case 2: 
            // get the WSDL for the implementation.
            def = getImplWSDL();
            doc = getWSDLFactory().newWSDLWriter().getDocument(def);
            break;
        }
        return doc;
    }
    
    /*
     * @see Emitter#createDefinition()
     */
    protected Definition createDefinition() 
        throws WSDLException, SAXException,
        IOException, ParserConfigurationException 
    {
        return getWSDLFactory().newDefinition();
    }
    
    private WSDLFactory getWSDLFactory() 
        throws WSDLException 
    {
        return useSystemWsdlFactory ? WSDLFactory.newInstance() :
                                      new WSDLFactoryImpl();
    }
    
    /**
     * Sets the OperationMapper to be used by the emitter.
     */
    public void setOperationMapper(OperationMapper operationMapper) {
        this.operationMapper = operationMapper;
    }

    /**
     * Sets whether not to add Soap Action.
     */
    public void setAddSoapAction(boolean addSoapAction) {
        this.addSoapAction = addSoapAction;
    }

    /**
     * Override the super's writePortType.
     */
    protected void writePortType(Definition def, Binding binding)
        throws WSDLException, AxisFault {
        // Update the portType
        QName portTypeQName = new QName(getIntfNamespace(), getPortTypeName());
        PortType portType = def.getPortType(portTypeQName);
        
        // If the port type exists and its binding already holds operations, nothing is written, so
        // repeated calls never add the operation twice.
        boolean newPortType = false;
        if (portType == null) {
            portType = def.createPortType();
            portType.setUndefined(false);
            portType.setQName(portTypeQName);
            newPortType = true;
        } else {
            if (binding.getBindingOperations().size() > 0) {
                return;
            }
        }
        
        // Create if required and associate with the portType binding
        BindingOperation bindingOp = null;
        // The operation always has zero parameters.
        ParameterDesc[] params = new ParameterDesc[0];
        
        // A one-way operation gets no return QName.
        OperationDesc opDesc = new OperationDesc(operationName, params, makeOneWay ? null : new QName(operationNamespace, operationName));
       
        // This goes through this class's writeOperation, so the operation mapper and SOAP action
        // apply.
        bindingOp = this.writeOperation(def, binding, opDesc);
        Operation op = bindingOp.getOperation();
        // For one-way, the output message is removed from the definition, then both the binding
        // output and the operation output are cleared.
        if (makeOneWay) {
            opDesc.setMep(OperationType.ONE_WAY);
            Output output = op.getOutput();
            if (output != null) {
                Message msg = output.getMessage();
                if (msg != null) { 
                    def.removeMessage(msg.getQName());
                }
            }
            //remove the binding operation output
            bindingOp.setBindingOutput(null);
            
            //remove output from operation
            op.setOutput(null);
        }
        
        // If there's documentation, set it.
        if (opDesc.getDocumentation() != null) {
            op.setDocumentationElement(createDocumentationElement(
                    opDesc.getDocumentation()));
        }
        
        //Now we can write out the messages
        writeMessages(def, op, opDesc, bindingOp);
        
        // Only a newly created port type receives the operation and is added to the definition. An
        // existing port type with an empty binding is bound but not changed.
        if (newPortType)
            portType.addOperation(op);
        
        if (newPortType)
            def.addPortType(portType);
        
        // The binding is always pointed at the port type, whether it is new or existing.
        binding.setPortType(portType);
    }
    
    /**
     * OverRide the super's writeOperation.
     */
    protected BindingOperation writeOperation(Definition def, Binding binding,
            OperationDesc desc) {
        // Modify the orig name based on whatever operation mapper is set.
        
        // If an operation mapper is set, modify.
        if (operationMapper != null) {
            QName elementQName = desc.getElementQName();
            // Map whatever is the actual name of the operation.
            // NOTE: Even if a style is different, a name matching wsdl:operation
            //       is used in the WSDL (if you see doc/lit, that is why?).
            if ((elementQName != null) && (elementQName.getLocalPart() != null)) {
                String mappedOperationName = operationMapper.mapOperation(elementQName.getLocalPart());
                elementQName = new QName(elementQName.getNamespaceURI(), 
                        mappedOperationName);
                desc.setElementQName(elementQName);
                desc.setName(mappedOperationName);
            } else {
                desc.setName(operationMapper.mapOperation(desc.getName()));
            }
        }
        
        if (addSoapAction) {
            List parameterDescs = desc.getAllInParams();
            
            Class[] parameterTypes = new Class[parameterDescs.size()];
            for (int i=0; i<parameterTypes.length; i++) {
                parameterTypes[i] = ((ParameterDesc)parameterDescs.get(i)).getJavaType();
            } 
            
            desc.setSoapAction(Utils.constructWsdlSoapAction(desc.getName (),
                    parameterTypes)); 
        }
        
        return super.writeOperation(def, binding, desc);
    }

    public String getOperationName() {
        return operationName;
    }
    
    /**
     * Operation name and namespace are read when the port type is written, so set them before
     * emit.
     */
    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }
    
    public String getOperationNamespace() {
        return operationNamespace;
    }
    
    public void setOperationNamespace(String operationNamespace) {
        this.operationNamespace = operationNamespace;
    }
    public void setMakeOneWay(boolean makeOneWay) {
        this.makeOneWay = makeOneWay;
    }
}
