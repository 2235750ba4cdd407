package com.raldevik.nanoagent.wsdl;

import com.raldevik.nanoagent.utils.Utils;
import com.raldevik.org.apache.axis.AxisFault;
import com.raldevik.org.apache.axis.description.OperationDesc;
import com.raldevik.org.apache.axis.description.ParameterDesc;
import com.raldevik.org.apache.axis.encoding.TypeMappingImpl;
import com.raldevik.org.apache.axis.wsdl.fromJava.Emitter;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.wsdl.Input;
import javax.wsdl.Message;
import javax.wsdl.Operation;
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
 * Extension to the Axis WSDL Emitter.
 */
public class EmitterExtension extends Emitter
  {
  
  //
  // Solve a dotnet problem with soap embedded data
  //
  static {
    // This static flag lives on the type mapping class, so loading this class turns it on for
    // every emitter in the JVM.
    TypeMappingImpl.dotnet_soapenc_bugfix = true;
  }
  
  /**
   * The property is read once at class load, so later changes to it have no effect. Any case of
   * "true" selects the factory from WSDLFactory.newInstance().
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
  
  /**
   * Creates an emitter.
   */
  public EmitterExtension(boolean convertVoidToOneway)  {
    super();
        this.convertVoidToOneway = convertVoidToOneway;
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
    
    switch (mode) 
      {
      // Mode 0 is the whole WSDL, 1 is the interface and 2 is the implementation. Any other value
      // returns null.
      case 0:
      
        // get the WSDL for the entire document
        
        def = getWSDL();
        
        // Namespaces are synced before the definition becomes a DOM, and the types fragment is
        // inserted into that DOM afterwards. The fragment needs the document, so these steps
        // cannot swap.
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
        // The implementation WSDL gets no types fragment.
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
    // Definitions come from the same factory choice as the writer used in emit.
    return getWSDLFactory().newDefinition();
    }

  private WSDLFactory getWSDLFactory()
    throws WSDLException
    {
    // A new factory is created on every call.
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
    throws WSDLException, AxisFault
    {
    // The superclass must write the port type first; the conversion only edits what it produced.
    super.writePortType(def, binding);
    
    if (convertVoidToOneway) {
      QName portTypeQName = new QName(getIntfNamespace(), getPortTypeName());
      PortType ptype = def.getPortType(portTypeQName);
      List operations = ptype.getOperations();
      Iterator opItr = operations.iterator ();
      while(opItr.hasNext()) {
        Operation op = (Operation) opItr.next ();
        Output out = op.getOutput();
        Message message = null;
        if (out != null) message = out.getMessage();
        Map parts = null;
        if (message != null) parts = message.getParts ();
        // An output is dropped only when its message has an empty parts map; an operation with no
        // output or no message is left as is. For example, a void method yields an output message
        // with zero parts and becomes one-way.
        if (parts != null && parts.isEmpty ()) {
          QName mesgQName = message.getQName ();
          
          // Names are read before the output is cleared, because the binding operation is looked
          // up by its input and output names.
          Input input = op.getInput ();
          Output output = op.getOutput ();
          String inputName = null;
          String outputName = null;
          if (input != null) inputName = input.getName ();
          if (output != null) outputName = output.getName ();
          //Remove the binding operation output
          BindingOperation bindingOper = binding.getBindingOperation (op.getName (),
                                                       inputName, outputName );
          // The binding operation may be absent; the output and its message are removed anyway.
          if (bindingOper != null) bindingOper.setBindingOutput (null);
          
          //remove output from operation
          op.setOutput (null);
          //Now remove message
          def.removeMessage (mesgQName);
        }
      }
    }
  }
  
  /**
   * OverRide the super's writeOperation.
   */
  protected BindingOperation writeOperation(Definition def, Binding binding,
                                                            OperationDesc desc) {
    // Modify the orig name based on whatever operation mapper is set.
    
    // If an operation mapper is set, modify.
    if (operationMapper != null) {
      // With an element QName, its local part is mapped and written into both the QName and the
      // name, and the namespace is kept. Otherwise only the name is mapped.
      QName elementQName = desc.getElementQName();
      // Map whatever is the actual name of the operation.
      // NOTE: Even if a style is different, a name matching wsdl:operation
      //       is used in the WSDL (if you see doc/lit, that is why?).
      if ((elementQName != null) && (elementQName.getLocalPart() != null)) {
        String mappedOperationName = operationMapper.mapOperation(elementQName.getLocalPart());
        elementQName = new QName(elementQName.getNamespaceURI(), mappedOperationName);
        desc.setElementQName(elementQName);
        desc.setName(mappedOperationName);
      } else {
        desc.setName(operationMapper.mapOperation(desc.getName()));
      }
    }
    
    // The SOAP action is built after mapping, so it uses the mapped name and the Java types of the
    // in parameters only.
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
}
