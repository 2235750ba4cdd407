package example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

/**
 * The ejb jobs: the client's entry at the server's address, linked to its caller, and the server's entry of the
 * Library bean on the server's own thread, which nothing of the client's caller reaches; the client-server forms
 * link the bean to its caller in the same server.
 */
public class EjbJobsIT extends EjbsJobRunner {

    @Test
    public void weblogic9StubCallsTheServerAtItsJvmIdAndTheWrapperReportsTheBean() throws Exception {
        lend("wls9", "http://localhost:8080", "http://localhost:8080");
    }

    @Test
    public void weblogic9ClusteredStubCallsTheReplicaItsReferencePicks() throws Exception {
        lend("wls9-cluster", "http://localhost:8081", "http://localhost:8080");
    }

    @Test
    public void weblogic12BusinessProxyNamesTheStubsCallAfterTheBusinessInterface() throws Exception {
        lend("wls12", "http://localhost:8080", "http://localhost:8080");
    }

    @Test
    public void websphere6ClientCallIsAtTheContainersAddress() throws Exception {
        lend("was6", "http://localhost:8080", "http://localhost:8080");
    }

    @Test
    public void websphere7StubCallsTheServerAtItsIiopProfile() throws Exception {
        lend("was7", "iiop://localhost:8080", "http://localhost:8080");
    }

    @Test
    public void jboss2ProxyCallsTheServerAtItsInvokersLocator() throws Exception {
        lend("jboss2", "socket://localhost:8080", "http://localhost:8080");
    }

    @Test
    public void jboss3ProxyAndContainerAreAtTheRemotingLocator() throws Exception {
        lend("jboss3", "socket://localhost:8080", "socket://localhost:8080");
    }

    @Test
    public void weblogic9ClientServerFormLinksTheBeanToItsCaller() throws Exception {
        lendInTheServer("wls9-cs");
    }

    @Test
    public void websphere6ClientServerFormLinksTheBeanToItsCaller() throws Exception {
        lendInTheServer("was6-cs");
    }

    @Test
    public void websphere7ClientServerFormLinksTheBeanToItsCaller() throws Exception {
        lendInTheServer("was7-cs");
    }

    @Test
    public void jboss3ClientServerFormMarksTheCallForTheInnerLocalInvoke() throws Exception {
        lendInTheServer("jboss3-cs");
    }

    @Test
    public void emptyTitleIsAFaultOfServerAndClient() throws Exception {
        String out = run(null, null, "ejb", "jboss3", "lend", "");
        assertTrue(out, out.contains("exception: java.lang.IllegalArgumentException: no title to lend"));
        assertEquals(out, 3, out.split("<faultstring>no title to lend</faultstring>", -1).length - 1);
        out = run(null, null, "ejb", "jboss3-cs", "lend", "");
        assertEquals(out, 2, out.split("<faultstring>no title to lend</faultstring>", -1).length - 1);
    }

    @Test
    public void timerTimeoutIsAServerEntryOfTheBeansTimer() throws Exception {
        String out = run(null, null, "ejb", "wls12-timer");
        assertTrue(out, out.contains("reminder: Dune is due"));
        Map<?, ?> timer = exchange("server", "LibraryBeanTimerService");
        assertEquals("http://localhost:8080/EJB/example.LibraryBeanTimer", timer.get("ap:requestURL"));
        assertEquals("remind", timer.get("ap:operationName"));
    }

    /** A client in the bean's own server: one clientServer entry of the bean, linked to the observed call. */
    private void lendInTheServer(String server) throws Exception {
        String out = run(null, null, "ejb", server, "lend", "Dune");
        assertTrue(out, out.contains("result: Dune lent"));
        Map<?, ?> bean = exchange("clientServer", "LibraryService");
        Map<?, ?> caller = exchange("server", "EjbsService");
        assertEquals(2, exchanges());
        assertEquals("http://localhost:8080/EJB/example.Library", bean.get("ap:requestURL"));
        assertEquals(caller.get("ap:interactionId"), bean.get("ap:clientIntId"));
        assertEquals("EjbsService", bean.get("ap:callerServiceName"));
    }

    /** The client's entry is linked to the observed call; the bean's starts an interaction of its own. */
    private void lend(String server, String clientAddress, String serverAddress) throws Exception {
        String out = run(null, null, "ejb", server, "lend", "Dune");
        assertTrue(out, out.contains("result: Dune lent"));
        Map<?, ?> client = exchange("client", "LibraryService");
        Map<?, ?> bean = exchange("server", "LibraryService");
        Map<?, ?> caller = exchange("server", "EjbsService");
        assertEquals(clientAddress + "/EJB/example.Library", client.get("ap:requestURL"));
        assertEquals(serverAddress + "/EJB/example.Library", bean.get("ap:requestURL"));
        assertEquals("lend", bean.get("ap:operationName"));
        assertEquals(caller.get("ap:interactionId"), client.get("ap:clientIntId"));
        assertEquals("EjbsService", client.get("ap:callerServiceName"));
        assertNull(bean.get("ap:clientIntId"));
        assertNull(bean.get("ap:callerServiceName"));
        assertNotEquals(caller.get("ap:interactionId"), bean.get("ap:interactionId"));
    }
}
