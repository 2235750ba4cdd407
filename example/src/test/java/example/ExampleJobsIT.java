package example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

import com.raldevik.msglog.MessageLogEntry;

/** Each job started as a user starts it, with example/run under the agent, and what its appenders wrote. */
public class ExampleJobsIT extends JobRunner {

    @Test
    public void javaJobReportsTheCallWithItsArgumentsAndResult() throws Exception {
        String out = run(null, null, "java", "example.Shop", "price", "apple", "3");
        assertTrue(out, out.contains("result: 150"));
        assertTrue(out, out.contains("<in0>apple</in0><in1>3</in1>"));
        assertTrue(out, out.contains("<priceReturn>150</priceReturn>"));
        assertTrue(out, out.contains("Entry type = ENDPOINT_DISCOVERY"));
        assertTrue(new File(tmp.getRoot(), "NanoAgent.log.0").length() > 0);

        List<?> log = messageLog();
        MessageLogEntry exchange = null;
        for (Object entry : log) {
            if ("EXCHANGE".equals(((MessageLogEntry) entry).getType())) {
                exchange = (MessageLogEntry) entry;
            }
        }
        assertEquals("price", exchange.getProps().get("ap:operationName"));
        assertTrue(new String(exchange.getData(), StandardCharsets.UTF_8).contains("<in0>apple</in0>"));
    }

    @Test
    public void javaJobReportsAThrownExceptionAsFault() throws Exception {
        String out = run(null, null, "java", "example.Shop", "price", "apple", "-1");
        assertTrue(out, out.contains("exception: java.lang.IllegalArgumentException: negative count -1 of apple"));
        assertTrue(out, out.contains("<faultstring>negative count -1 of apple</faultstring>"));
    }

    @Test
    public void jdbcJobReportsEachStatementOfTheDatabaseAndFaults() throws Exception {
        String out = run(null, null, "jdbc", "jdbc:hsqldb:mem:shop", "create table item(name varchar(20), qty int)",
                "insert into item values(?, ?) :: apple,3 :: pear,5", "select name from item where qty > ? :: 4",
                "select * from nothing");
        assertTrue(out, out.contains("row: pear"));
        assertTrue(out, out.contains("Value :: urn:com.raldevik.servicegenres:JDBC:mem:shop"));
        assertTrue(out, out.contains("<![CDATA[create table item(name varchar(?), qty int)]]>"));
        assertTrue(out, out.contains("<ns1:executePrepStmtBatch"));
        assertTrue(out, out.contains("<![CDATA[select name from item where qty > ?]]>"));
        assertTrue(out, out.contains("<faultstring>user lacks privilege or object not found: NOTHING</faultstring>"));
        assertTrue(out, out.contains("Key :: ap:operationName Value :: closeConnection"));
    }

    @Test
    public void jdbcClearsLeaveOnlyTheRowsAndStatementsAfterThemInTheBatchEntries() throws Exception {
        String out = run(new File("jdbc-parameters.configuration").getAbsolutePath(), null, "jdbc", "jdbc:hsqldb:mem:shop",
                "create table item(name varchar(20), qty int)",
                "insert into item values(?, ?) :: apple,3 :: -- :: pear,5 :: fig,1 :: - :: kiwi,2",
                "insert into item values('plum', 4); clear; delete from item where qty < 2");
        assertTrue(out, out.contains("updated: [1, 1]"));
        assertTrue(out, out.contains("<![CDATA[insert into item values(?, ?)[pear,5][kiwi,2]]]>"));
        assertTrue(out, out.contains("<![CDATA[delete from item where qty < ?delete from item where qty < 2]]>"));
    }

    @Test
    public void jdbcSummaryFromAPolicyFileComesAtTheEndOfTheOuterCall() throws Exception {
        String out = run(null, new File("policy.configuration").getAbsolutePath(), "jdbc", "jdbc:hsqldb:mem:shop",
                "create table item(name varchar(20))", "select * from nothing");
        assertTrue(out, out.contains("<ExecuteCount>2</ExecuteCount><FaultCount> 1 </FaultCount>"));
        assertFalse(out, out.contains("<ns1:executeQuery "));
        assertTrue(out, out.contains("<Caller><Service> ExampleService </Service><Operation> statements </Operation></Caller>"));
    }

    @Test
    public void sdkJobReportsTheServedRequestAndItsOutboundCall() throws Exception {
        String out = run(null, null, "sdk", "Orders", "place", "<order>apple</order>", "<confirmation>42</confirmation>");
        assertTrue(out, out.contains("<order>apple</order>"));
        assertTrue(out, out.contains("<confirmation>42</confirmation>"));
        assertTrue(out, out.contains("Key :: ap:serviceName Value :: Orders"));
        assertTrue(out, out.contains("Key :: ap:serviceName Value :: OrdersStore"));
        assertTrue(out, out.contains("Key :: ap:callerServiceName Value :: Orders"));
    }

    @Test
    public void probeWithStartupModeOffReportsNothing() throws Exception {
        File off = config("name=\"JAVA\" startupMode=\"ON\"", "name=\"JAVA\" startupMode=\"OFF\"");
        String out = run(off.getPath(), null, "java", "example.Shop", "price", "apple", "3");
        assertTrue(out, out.contains("result: 150"));
        assertFalse(out, out.contains("Entry type = EXCHANGE"));
    }

    @Test
    public void configurationThatCannotBeParsedLeavesTheProgramUnobserved() throws Exception {
        File broken = config("</ap:nanoAgentConfigurations>", "");
        String out = run(broken.getPath(), null, "java", "example.Shop", "price", "apple", "3");
        assertTrue(out, out.contains("result: 150"));
        assertFalse(out, out.contains("Entry type = EXCHANGE"));
        String log = new String(Files.readAllBytes(new File(tmp.getRoot(), "NanoAgent.log.0").toPath()), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("Probe DUMMY_NAME initialized"));
    }
}
