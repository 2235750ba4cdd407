package com.raldevik.nanoagent.java.wldf.ejb;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.jboss.ejb3.EJBContainer;
import org.jboss.ejb3.context.base.BaseSessionInvocationContext;
import org.jboss.ejb3.session.SessionContainerInvocation;
import org.jboss.remoting.InvokerLocator;
import org.junit.BeforeClass;
import org.junit.Test;

import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMInstrumentationSupport;
import com.raldevik.nanoagent.java.wldf.ejb.jboss.Ejb3JbossClientServerAction;
import com.raldevik.nanoagent.java.wldf.ejb.jboss.Ejb3JbossServerAction;

/** A client-server form and its server form never both report one call. */
public class ClientServerFormsTest {

    private static final String ACTIONS = "com.raldevik.nanoagent.java.wldf.ejb.";

    /** No agent runs here: the actions' handlers load from the test's class path through a stand-in lib folder. */
    @BeforeClass
    public static void setUp() throws Exception {
        File lib = Files.createTempDirectory("lib").toFile();
        new File(lib, "ap-nano-toolkit.jar").createNewFile();
        System.setProperty("AP_NANO_CLASSLOADER_BASEDIR", lib.getPath());
    }

    @Test
    public void theShippedPointcutsNeverWeaveAJoinPointWithBothForms() throws Exception {
        Properties lines = new Properties();
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("META-INF/btm-wldf.properties")) {
            lines.load(in);
        }
        String[][] pairs = {{"weblogic.EjbWls9ClientServerLoggingAction", "weblogic.EjbWls9LoggingAction"},
            {"websphere.EjbWasClientServerLoggingAction", "websphere.EjbWasLoggingAction"},
            {"websphere7.EjbWas7ClientServerAction", "websphere7.EjbWas7ServerAction"},
            {"jboss.Ejb3JbossClientServerAction", "jboss.Ejb3JbossServerAction"}};
        for (String[] pair : pairs) {
            String server = lines.getProperty(ACTIONS + pair[1]);
            assertNotNull(pair[1], server);
            List<String> serverJoinPoints = Arrays.asList(server.split(" OR "));
            String clientServer = lines.getProperty(ACTIONS + pair[0]);
            for (String joinPoints : clientServer == null ? new String[0] : clientServer.split(" OR ")) {
                assertFalse(pair[0] + " beside " + pair[1], serverJoinPoints.contains(joinPoints));
            }
        }
    }

    @Test
    public void jbossServerFormInsideTheClientServerFormsCallReportsNothing() throws Exception {
        EJBContainer container = new EJBContainer("TaskBean", Object.class);
        SessionContainerInvocation invocation = new SessionContainerInvocation(container,
                Runnable.class.getMethod("run"), new Object[0], new BaseSessionInvocationContext(Runnable.class));
        invocation.addMetaData("REMOTING", "INVOKER_LOCATOR", new InvokerLocator("socket://server:3873"));

        BTMActionState dynamicInvoke = state(container, invocation);
        new Ejb3JbossClientServerAction().preProcess(holder("dynamicInvoke"), dynamicInvoke);
        assertNotNull("the client-server form reports the call", dynamicInvoke.context);
        BTMActionState localInvoke = state(container, invocation);
        new Ejb3JbossServerAction().preProcess(holder("localInvoke"), localInvoke);
        assertNull("the server form inside it does not", localInvoke.context);

        localInvoke = state(container, invocation);
        new Ejb3JbossServerAction().preProcess(holder("localInvoke"), localInvoke);
        assertNotNull("the next call straight to localInvoke is the server form's", localInvoke.context);
    }

    private static LocalHolder holder(String method) {
        LocalHolder holder = new LocalHolder();
        holder.jp = new BTMInstrumentationSupport.PlaceholderJoinPoint(EJBContainer.class, "EJBContainer.java",
                EJBContainer.class.getName(), method, "(Lorg/jboss/aop/joinpoint/Invocation;)Ljava/lang/Object;", 0,
                null, null, null, null, false);
        return holder;
    }

    private static BTMActionState state(Object... args) {
        BTMActionState state = new BTMActionState();
        state.args = args;
        return state;
    }
}
