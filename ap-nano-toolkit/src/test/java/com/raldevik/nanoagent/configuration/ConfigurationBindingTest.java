package com.raldevik.nanoagent.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.raldevik.nanoagent.configuration.impl.ManagedEndpointList;
import com.raldevik.nanoagent.configuration.manager.SOAManager;
import com.raldevik.util.soa.utils.TypeNotFoundException;
import com.raldevik.util.xml.deser.DeserializationException;
import com.raldevik.util.xmlaccess.DocumentInstanceFactory;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.w3c.dom.Element;

public class ConfigurationBindingTest {
    private static final String AMF = "http://namespace.raldevik.com/amf";

    private static final String ENDPOINTS = "<ap:managedEndpoints xmlns:ap='" + AMF + "' genre='JAXWS'>"
            + "<ap:managedEndpoint location='http://h:1/a' measurementMode='simple' dependencyMode='OFF'/>"
            + "<ap:managedEndpoint location='http://h:1/b'/></ap:managedEndpoints>";

    private static final String CONFIG = "<ap:nanoAgentConfigurations xmlns:ap='" + AMF + "' policyName='p1'"
            + " version='2' lastUpdated='42' unknownAttr='x'>"
            + "<ap:unknownElement><ap:appender name='a'/></ap:unknownElement>"
            + "<ap:nanoAgentConfiguration name='JAXWS' discoveryMode='on' mtoProcessingNeeded='true'>"
            + ENDPOINTS.replace(" xmlns:ap='" + AMF + "'", "")
            + "<ap:filterList><ap:filter name='ignore'><ap:filterConfiguration><ap:services>"
            + "<ap:service>s1</ap:service><ap:service>s2</ap:service></ap:services></ap:filterConfiguration>"
            + "</ap:filter></ap:filterList>"
            + "<ap:preprocessorList><ap:preprocessor name='agg'><ap:preprocessorConfiguration><ap:group/>"
            + "</ap:preprocessorConfiguration></ap:preprocessor></ap:preprocessorList>"
            + "</ap:nanoAgentConfiguration><ap:nanoAgentConfiguration name='JDBC'/></ap:nanoAgentConfigurations>";

    @Test
    public void readsConfigurationElementIntoDataClasses() throws Exception {
        INanoAgentConfigurations config = Utils.createConfig(CONFIG);
        assertEquals("p1", config.getPolicyName());
        assertEquals(Integer.valueOf(2), config.getVersion());
        assertEquals(42L, config.getLastUpdated());
        assertNull(config.getAppenderList());

        List observers = config.getNanoAgentConfiguration();
        assertEquals(2, observers.size());
        INanoAgentConfiguration jaxws = (INanoAgentConfiguration) observers.get(0);
        assertEquals("JAXWS", jaxws.getName());
        assertSame(OnOff.ON, jaxws.getDiscoveryMode());
        assertEquals(Boolean.TRUE, jaxws.getMtoProcessingNeeded());
        assertNull(jaxws.getStartupMode());
        assertNull(((INanoAgentConfiguration) observers.get(1)).getManagedEndpoints());

        IManagedEndpointList endpoints = jaxws.getManagedEndpoints();
        assertEquals("JAXWS", endpoints.getGenre());
        assertEquals(2, endpoints.getManagedEndpoint().size());
        IFilter filter = (IFilter) jaxws.getFilterList().getFilter().get(0);
        assertEquals(Arrays.asList("s1", "s2"), filter.getFilterConfiguration().getServices().getService());
        Element raw = ((IPreprocessor) jaxws.getPreprocessorList().getPreprocessor().get(0)).getPreprocessorConfiguration();
        assertEquals("preprocessorConfiguration", raw.getLocalName());
    }

    @Test
    public void managedEndpointsElementIsIndexedByLocation() throws Exception {
        Element element = DocumentInstanceFactory.create(ENDPOINTS, false).getDOM().getDocumentElement();
        ManagedEndpointList list = new ManagedEndpointList();
        list.deserialize(new SOAManager().getDeserializer(), element, null);

        Map byUrl = list.getManagedEndpointsByURL(false);
        assertEquals(2, byUrl.size());
        IManagedEndpoint first = list.findManagedEndpoint("http://h:1/a");
        assertSame(MeasurementMode.SIMPLE, first.getMeasurementMode());
        assertSame(OnOff.OFF, first.getDependencyMode());
        assertNull(list.findManagedEndpoint("http://h:1/b").getMeasurementMode());
    }

    @Test
    public void badValuesAndUnknownTypesFailAsDeserializationErrors() throws Exception {
        try {
            Utils.createConfig("<ap:nanoAgentConfigurations xmlns:ap='" + AMF + "' version='two'/>");
            fail("non-numeric version accepted");
        } catch (DeserializationException expected) {
        }
        try {
            Utils.createConfig("<ap:nanoAgentConfigurations xmlns:ap='" + AMF + "'"
                    + " xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'><ap:logger xsi:type='ap:NoSuchType'/>"
                    + "</ap:nanoAgentConfigurations>");
            fail("unknown xsi:type accepted");
        } catch (TypeNotFoundException expected) {
        }
    }
}
