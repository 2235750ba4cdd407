// Stand-in for the SOA platform's adapter service endpoint: holds its service, WSDL, binding, operation, converter.
package oracle.integration.platform.blocks.adapter.fw.jca.mdb;

import javax.wsdl.Definition;

import oracle.fabric.composite.model.ServiceModel;

public class AdapterServiceMDB {
    private final ServiceModel serviceModel;
    private final Definition wsdlDefinition;
    private final JcaBindingInfo bindingInfo;
    private final String operationName;
    private final XMLRecordConverterCallout xmlRecordConverterCallout;

    public AdapterServiceMDB(ServiceModel serviceModel, Definition wsdlDefinition, JcaBindingInfo bindingInfo,
            String operationName, XMLRecordConverterCallout xmlRecordConverterCallout) {
        this.serviceModel = serviceModel;
        this.wsdlDefinition = wsdlDefinition;
        this.bindingInfo = bindingInfo;
        this.operationName = operationName;
        this.xmlRecordConverterCallout = xmlRecordConverterCallout;
    }

    public ServiceModel getServiceModel() {
        return serviceModel;
    }

    public Definition getWsdlDefinition() {
        return wsdlDefinition;
    }

    public JcaBindingInfo getBindingInfo() {
        return bindingInfo;
    }

    public String getOperationName() {
        return operationName;
    }

    public XMLRecordConverterCallout getXMLRecordConverterCallout() {
        return xmlRecordConverterCallout;
    }
}
