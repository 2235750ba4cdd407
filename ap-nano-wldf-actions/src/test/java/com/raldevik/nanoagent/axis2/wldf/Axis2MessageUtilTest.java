package com.raldevik.nanoagent.axis2.wldf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axiom.soap.SOAPFactory;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.OperationClient;
import org.apache.axis2.client.Options;
import org.apache.axis2.client.ServiceClient;
import org.apache.axis2.context.ConfigurationContextFactory;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.description.AxisOperation;
import org.apache.axis2.description.AxisService;
import org.apache.axis2.description.InOutAxisOperation;
import org.junit.Test;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.jaxrpc.axis.AxisBootstrapMessageContext;

public class Axis2MessageUtilTest {

    private static SOAPEnvelope envelope() {
        SOAPFactory factory = OMAbstractFactory.getSOAP11Factory();
        SOAPEnvelope envelope = factory.getDefaultEnvelope();
        envelope.getBody().addChild(factory.createOMElement("price", factory.createOMNamespace("urn:shop", "ns")));
        return envelope;
    }

    private static OperationClient client(QName operation, String action) throws Exception {
        OperationClient call = new ServiceClient(ConfigurationContextFactory.createEmptyConfigurationContext(), null)
                .createClient(operation);
        Options options = new Options();
        options.setTo(new EndpointReference("http://shop/services/ShopService"));
        options.setAction(action);
        call.setOptions(options);
        MessageContext request = new MessageContext();
        request.setEnvelope(envelope());
        call.addMessageContext(request);
        return call;
    }

    @Test
    public void clientOperationComesFromTheActionElseFromTheFirstBodyElement() throws Exception {
        InvocationInfo info = new InvocationInfo(null, null, null, null, null);
        AxisBootstrapMessageContext context = Axis2MessageUtil.handleClientRequest(client(ServiceClient.ANON_OUT_IN_OP, "urn:quote"), info);
        assertEquals("quote", info.operationName);
        assertEquals("http://shop/services/ShopService/", context.getEndpointAddress());
        assertTrue(context.isClient());
        assertFalse(info.isOneWay);

        info = new InvocationInfo(null, null, null, null, null);
        Axis2MessageUtil.handleClientRequest(client(ServiceClient.ANON_OUT_IN_OP, null), info);
        assertEquals("price", info.operationName);
        assertEquals("urn:shop", info.operationNamespace);
    }

    @Test
    public void anOutOnlyClientOperationIsOneWay() throws Exception {
        InvocationInfo info = new InvocationInfo(null, null, null, null, null);
        Axis2MessageUtil.handleClientRequest(client(ServiceClient.ANON_OUT_ONLY_OP, "urn:price"), info);
        assertTrue(info.isOneWay);
    }

    @Test
    public void serverNamesComeFromServiceAndOperationAndTheAddressFromTheTargetWhenTheServiceHasNoEndpoint() throws Exception {
        AxisService service = new AxisService("ShopService");
        service.setTargetNamespace("urn:shop");
        AxisOperation operation = new InOutAxisOperation(new QName("urn:shop", "urn:price"));
        service.addOperation(operation);
        MessageContext request = new MessageContext();
        request.setAxisService(service);
        request.setAxisOperation(operation);
        request.setTo(new EndpointReference("http://shop/services/ShopService/price?type=xml"));
        request.setEnvelope(envelope());

        InvocationInfo info = new InvocationInfo(null, null, null, null, null);
        AxisBootstrapMessageContext context = Axis2MessageUtil.handleServerRequest(request, info);
        assertEquals("ShopService", info.serviceName);
        assertEquals("urn:shop", info.serviceNamespace);
        assertEquals("price", info.operationName);
        assertEquals("urn:shop", info.operationNamespace);
        assertEquals("http://shop/services/ShopService/", context.getEndpointAddress());
        assertNull(context.getEndpointName());
        assertFalse(context.isClient());
    }
}
