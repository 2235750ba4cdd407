package com.raldevik.nanoagent.fabric.wldf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.fabric.bootstrap.FabricCommonInfo;
import com.raldevik.nanoagent.fabric.bootstrap.FabricComponentInfo;

import java.util.Collections;
import java.util.HashMap;

import javax.xml.namespace.QName;

import oracle.fabric.blocks.BindingType;
import oracle.fabric.blocks.ImplementationType;
import oracle.fabric.blocks.MediatorServiceEngine;
import oracle.fabric.common.InvocationContext;
import oracle.fabric.common.NormalizedMessage;
import oracle.fabric.common.Operation;
import oracle.fabric.composite.model.ComponentModel;
import oracle.fabric.composite.model.ComponentTypeModel;
import oracle.fabric.composite.model.CompositeModel;
import oracle.fabric.composite.model.ReferenceModel;
import oracle.fabric.composite.model.ServiceModel;
import oracle.fabric.composite.model.WsdlInterfaceModel;
import oracle.integration.platform.blocks.direct.DirectEntryBindingComponent;
import oracle.integration.platform.blocks.soap.WebServiceExternalBindingComponent;

import java.util.logging.Logger;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * How the fabric's actions name a call (service, namespace, operation) and tell a one-way call from
 * the intercepted method.
 */
public class FabricNamingRulesTest {

    private static final WsdlInterfaceModel INTERFACE = new WsdlInterfaceModel(new QName("urn:shop", "CreditPortType"),
            new QName("urn:shop:cb", "CreditCallbackPortType"));

    /** No agent runs here: the infos find no handlers and log that to the test's logger. */
    @BeforeClass
    public static void setUp() {
        Trace.BOOTSTRAP = Logger.getLogger("nano-test");
    }

    private static InvocationInfo call(Object target, String method, String operation, boolean callback) {
        ServiceModel service = new ServiceModel("Credit", INTERFACE, null, null);
        ReferenceModel reference = new ReferenceModel(INTERFACE, null);
        CompositeModel composite = new CompositeModel("default/Shop!1.0", "Shop", "default", null,
                Collections.singletonMap("Credit", reference), Collections.singletonMap("Credit", service), null);
        InvocationInfo info = new InvocationInfo(null, null, null, null, "CLIENT_SERVER");
        info.put(FabricComponentInfo.PARAM.normalizedMessage, new NormalizedMessage(0, new HashMap<String, Object>()));
        info.put(FabricComponentInfo.PARAM.operation, new Operation(operation));
        info.put(FabricCommonInfo.COMMON.targetObject, target);
        info.put(FabricCommonInfo.COMMON.methodName, method);
        info.put(FabricCommonInfo.MODEL.compositeModel, composite);
        info.put(FabricCommonInfo.WIRE.callback, callback);
        info.put(FabricCommonInfo.WIRE.sourceWireURI, "Process/Credit");
        info.put(FabricCommonInfo.WIRE.targetWireURI, "Credit");
        return info;
    }

    @Test
    public void referenceCallIsNamedAfterTheReferenceInTheGeneratedNamespace() {
        InvocationInfo info = call(new WebServiceExternalBindingComponent(new BindingType("ws", "reference")), "request",
                "check", false);
        assertTrue(new WSAReferenceTargetAction().populateInvocationInfo(info));
        assertEquals("Credit", info.serviceName);
        assertEquals("urn:shop_BTM_GENERATED", info.serviceNamespace);
        assertEquals("check", info.operationName);
        assertEquals("urn:shop", info.operationNamespace);
        assertEquals("Process", info.get(FabricCommonInfo.CDI.sourceCdiName));
        assertFalse(info.isOneWay);
    }

    @Test
    public void callbackGetsTheCallbackInterfaceAndPostIsOneWay() {
        DirectEntryBindingComponent entry = new DirectEntryBindingComponent(new BindingType("direct", "service"), null);
        assertFalse(new WSCallBackAction().populateInvocationInfo(call(entry, "post", "onResult", false)));
        InvocationInfo info = call(entry, "post", "onResult", true);
        assertTrue(new WSCallBackAction().populateInvocationInfo(info));
        assertEquals("Credit_CALLBACK", info.serviceName);
        assertEquals("urn:shop:cb_BTM_GENERATED", info.serviceNamespace);
        assertTrue(info.isOneWay);
    }

    @Test
    public void engineServiceIsNamedAfterTheTargetWire() throws Exception {
        ComponentTypeModel type = new ComponentTypeModel(new HashMap<String, ReferenceModel>(),
                Collections.singletonMap("client", new ServiceModel("client", INTERFACE, null, null)));
        CompositeModel composite = new CompositeModel("default/Shop!1.0", "Shop", "default",
                Collections.singletonMap("OrderProcess", new ComponentModel("OrderProcess", "Shop/OrderProcess", type, null)),
                null, null, null);
        InvocationInfo info = call(new MediatorServiceEngine(new ImplementationType()), "request", "process", false);
        info.put(FabricCommonInfo.MODEL.compositeModel, composite);
        info.put(FabricCommonInfo.WIRE.targetWireURI, "OrderProcess/client");
        assertTrue(new MEDIATORServiceEngineAction().populateInvocationInfo(info));
        assertEquals("OrderProcess_client", info.serviceName);
        assertEquals("urn:shop_BTM_GENERATED", info.serviceNamespace);
        assertEquals("OrderProcess", info.get(FabricCommonInfo.CDI.targetCdiName));
    }
}
