package com.raldevik.nanoagent.java.handlers.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;
import com.raldevik.nanoagent.java.handlers.ejb.websphere.EjbWas7InvocationHandler;
import com.raldevik.nanoagent.java.handlers.ejb.weblogic12.EjbWls12TimerInvocationHandler;
import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.nanoagent.messaging.configuration.NoOpAgentConfiguration;
import com.raldevik.nanoagent.messaging.core.MessageServiceBase;
import com.raldevik.nanoagent.preprocessors.PreprocessorContext;
import com.raldevik.nanoagent.utils.HostPort;
import com.raldevik.util.nanoagent.EndpointGenre;

import java.lang.reflect.Constructor;

import org.junit.Test;

/** How the EJB handlers name a call's service and endpoint, and when they only relay the caller. */
public class EjbInvocationHandlerRulesTest {

    public interface Library {
        String lend(String title);
    }

    @Test
    public void clientEndpointIsAtTheJvmIdOfTheStubAndNamedAfterTheBusinessInterface() throws Exception {
        EjbInvocationHandler handler = new EjbWas7InvocationHandler();
        InvocationInfo info = info("CLIENT", "Library", "example");
        info.put("JVMID_ADDR", "orders.example.com");
        info.put("JVMID_PORT", 2809);
        info.put("SCHEME", "iiop");
        info.put("HOST_PORT", handler.getHostPort(info));

        PreprocessorContext context = handler.createRequestPreprocessorContext(info);

        String path = "iiop://orders.example.com:2809/EJB/" + Library.class.getName();
        assertEquals(path, context.getRequestPath());
        assertEquals(path, info.get("REQUEST_PATH"));
        assertEquals("LibraryService", context.getServiceName());
        assertEquals("Dune", context.getParams()[0]);
    }

    @Test
    public void timerEndpointIsNamedAfterTheBeanAndUnnamedCallsFallBack() throws Exception {
        EjbInvocationHandler timer = new EjbWls12TimerInvocationHandler();
        InvocationInfo info = info("SERVER", "LibraryBeanTimer", "example");
        info.put("HOST_PORT", new HostPort("localhost", 8080, "http"));
        PreprocessorContext context = timer.createRequestPreprocessorContext(info);
        assertEquals("http://localhost:8080/EJB/example.LibraryBeanTimer", context.getRequestPath());
        assertEquals("LibraryBeanTimerService", context.getServiceName());

        InvocationInfo unnamed = info("SERVER", null, null);
        unnamed.put("HOST_PORT", new HostPort("localhost", 8080, "http"));
        assertEquals("UnknownService", new EjbWas7InvocationHandler().createRequestPreprocessorContext(unnamed)
                .getServiceName());
    }

    @Test
    public void firstEjbOnlyRelaysACallerThatWasAnEjbAlsoWhenOnlyItsGenreIsKnown() throws Exception {
        EjbInvocationHandler handler = new EjbWas7InvocationHandler();
        AgentConfigurationBase ejb = new NoOpAgentConfiguration("EJB");
        ejb.getExtensionPropMap().put("relay", "EJB-FIRST");
        InvocationInfo info = info("CLIENT_SERVER", "Library", "example");

        assertTrue(handler.relayOnly(info, ejb, caller(ejb, null)));
        assertFalse(handler.relayOnly(info, ejb, caller(new NoOpAgentConfiguration("JAVA"), null)));
        assertTrue(handler.relayOnly(info, ejb, caller(null, EndpointGenre.EJB.getGenreId())));
        assertFalse(handler.relayOnly(info, ejb, caller(null, EndpointGenre.JAVA.getGenreId())));

        ejb.getExtensionPropMap().put("relay", "EJB-NONE");
        assertTrue(handler.relayOnly(info, ejb, caller(new NoOpAgentConfiguration("JAVA"), null)));
        assertFalse(handler.relayOnly(info, ejb, null));
    }

    private static InvocationInfo info(String mode, String serviceName, String namespace) throws Exception {
        InvocationInfo info = new InvocationInfo("lend", new Object[] {"Dune"}, new Class[] {String.class},
                Library.class, mode);
        info.serviceName = serviceName;
        info.serviceNamespace = namespace;
        Constructor<MessageServiceBase> service =
                MessageServiceBase.class.getDeclaredConstructor(AgentConfigurationBase.class);
        service.setAccessible(true);
        info.put("SERVICE_BASE", service.newInstance(new NoOpAgentConfiguration("EJB")));
        return info;
    }

    private static CallerDependencyInfo caller(AgentConfigurationBase config, String genreId) {
        CallerDependencyInfo cdi = new CallerDependencyInfo("i-1", "call", "urn:ns", "ShopService", "urn:ns",
                "http://localhost:8080/JAVA/Shop", "HTTP", "SOAP", 0L, "m-1", null, null, null, null, null, config);
        cdi.setGenreId(genreId);
        return cdi;
    }
}
