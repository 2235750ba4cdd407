package com.raldevik.nanoagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.MissingResourceException;

import org.junit.Test;

public class PackageTest {

    @Test
    public void textsAreFormattedWithTheirArguments() {
        assertEquals("The filter reference f1 in flow request names no filter.",
                Package.errors.getTextStrict("invalidFilterReference", new Object[] {"f1", "request"}));
        assertEquals("The argument genre is null.", Package.errors.getTextStrict("nullArgument", "genre"));
    }

    @Test
    public void aMissingKeyFailsStrictLookupsOnly() {
        try {
            Package.errors.getTextStrict("no-such-key");
            fail("a missing key must be reported");
        } catch (MissingResourceException expected) {
            assertEquals("no-such-key", expected.getKey());
        }
        assertEquals("no-such-key [host:7001, x]", Package.alerts.getText("no-such-key", new Object[] {"host:7001", "x"}));
    }
}
