package com.raldevik.nanoagent.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;

public class ObserverVersionHelperTest {

    @Test
    public void readmeListsTheObserverAndEachProbeWrapped() throws Exception {
        File info = new File(getClass().getResource("observerinfo-test.xml").toURI());
        ObserverVersionHelper.overrideObserverInfoFile(info.getPath());
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(buf, true, "UTF-8"));
        try {
            ObserverVersionHelper.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String text = buf.toString("UTF-8").replace("\r\n", "\n");
        assertTrue(text, text.startsWith("Observer: testObserver\nFile:     test-observer.zip\n"));
        assertTrue(text, text.contains("\n    A Java agent that watches application servers and plain Java code. It\n"));
        assertTrue(text, text.contains("Probes provided by this observer:"));
        assertTrue(text, text.contains("\n    JDBC            Statements and prepared statements run through JDBC\n"
                + "                    connections, with the SQL normalized.\n"));
        assertTrue(text, text.contains("\n    XYZ             Unknown probe description key - no.such.key\n"));
        for (String line : text.split("\n"))
            assertTrue(line, line.length() <= 75);
        assertEquals(2, ObserverVersionHelper.getInstance().getProbeInfo().length);
    }
}
