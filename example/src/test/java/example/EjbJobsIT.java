package example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

/** The ejb jobs: the client's entry at the server's address and the server's entry of the Library bean. */
public class EjbJobsIT extends EjbsJobRunner {

    @Test
    public void weblogic9StubCallsTheServerAtItsJvmIdAndTheWrapperReportsTheBean() throws Exception {
        lend("wls9", "http://localhost:8080", "http://localhost:8080", "clientServer");
    }

    @Test
    public void weblogic12ReportsTheWrappersCallOfTheBean() throws Exception {
        lend("wls12", "http://localhost:8080", "http://localhost:8080", "clientServer");
    }

    @Test
    public void websphere6ClientCallIsAtTheContainersAddress() throws Exception {
        lend("was6", "http://localhost:8080", "http://localhost:8080", "server");
    }

    @Test
    public void websphere7StubCallsTheServerAtItsIiopProfile() throws Exception {
        lend("was7", "iiop://localhost:8080", "http://localhost:8080", "server");
    }

    @Test
    public void jboss2ProxyCallsTheServerAtItsInvokersLocator() throws Exception {
        lend("jboss2", "socket://localhost:8080", "http://localhost:8080", "clientServer");
    }

    @Test
    public void jboss3ProxyAndContainerAreAtTheRemotingLocator() throws Exception {
        lend("jboss3", "socket://localhost:8080", "socket://localhost:8080", "server");
    }

    @Test
    public void emptyTitleIsAFaultOfServerAndClient() throws Exception {
        String out = run(null, null, "ejb", "jboss3", "lend", "");
        assertTrue(out, out.contains("exception: java.lang.IllegalArgumentException: no title to lend"));
        assertEquals(out, 3, out.split("<faultstring>no title to lend</faultstring>", -1).length - 1);
    }

    @Test
    public void timerTimeoutIsAServerEntryOfTheBeansTimer() throws Exception {
        String out = run(null, null, "ejb", "wls12-timer");
        assertTrue(out, out.contains("reminder: Dune is due"));
        Map<?, ?> timer = exchange("server", "LibraryBeanTimerService");
        assertEquals("http://localhost:8080/EJB/example.LibraryBeanTimer", timer.get("ap:requestURL"));
        assertEquals("remind", timer.get("ap:operationName"));
    }

    private void lend(String server, String clientAddress, String serverAddress, String serverMode) throws Exception {
        String out = run(null, null, "ejb", server, "lend", "Dune");
        assertTrue(out, out.contains("result: Dune lent"));
        Map<?, ?> client = exchange("client", "LibraryService");
        Map<?, ?> bean = exchange(serverMode, "LibraryService");
        Map<?, ?> caller = exchange("server", "EjbsService");
        assertEquals(clientAddress + "/EJB/example.Library", client.get("ap:requestURL"));
        assertEquals(serverAddress + "/EJB/example.Library", bean.get("ap:requestURL"));
        assertEquals("lend", bean.get("ap:operationName"));
        assertEquals(caller.get("ap:interactionId"), client.get("ap:clientIntId"));
        if ("clientServer".equals(serverMode)) {
            assertEquals(caller.get("ap:interactionId"), bean.get("ap:clientIntId"));
        }
    }
}
