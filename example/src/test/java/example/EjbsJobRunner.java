package example;

import static org.junit.Assert.assertNotNull;

import java.util.Map;

import com.raldevik.msglog.MessageLogEntry;

/** Reads the exchange entries of the ejb and rmi jobs from the message log. */
public abstract class EjbsJobRunner extends JobRunner {

    /** The properties of the exchange entry of that detection mode and service. */
    protected Map<?, ?> exchange(String mode, String service) throws Exception {
        for (Object entry : messageLog()) {
            Map<?, ?> props = ((MessageLogEntry) entry).getProps();
            if ("EXCHANGE".equals(((MessageLogEntry) entry).getType()) && mode.equals(props.get("ap:detectionMode"))
                    && service.equals(props.get("ap:serviceName"))) {
                return props;
            }
        }
        assertNotNull("no " + mode + " entry of " + service, null);
        return null;
    }

    /** How many exchange entries the message log holds. */
    protected int exchanges() throws Exception {
        int exchanges = 0;
        for (Object entry : messageLog()) {
            if ("EXCHANGE".equals(((MessageLogEntry) entry).getType())) {
                exchanges++;
            }
        }
        return exchanges;
    }
}
