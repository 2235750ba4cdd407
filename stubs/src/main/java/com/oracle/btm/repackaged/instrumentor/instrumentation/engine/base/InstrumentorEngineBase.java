// Stand-in for the instrumentation engine: only what the project calls or implements; no weaving.
package com.oracle.btm.repackaged.instrumentor.instrumentation.engine.base;

import java.util.Properties;

public class InstrumentorEngineBase {
    private final String name;
    private final MonitorSpecificationBase[] specifications;
    private final Properties settings;

    public InstrumentorEngineBase(String name, MonitorSpecificationBase[] specifications, Properties settings) {
        this.name = name;
        this.specifications = specifications;
        this.settings = settings;
    }

    /** Returns the class as it was given: the stand-in weaves nothing. */
    public byte[] instrumentClass(ClassLoader loader, String className, byte[] bytes) {
        return bytes;
    }
}
