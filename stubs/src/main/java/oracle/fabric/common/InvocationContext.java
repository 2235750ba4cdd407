// Stand-in for the SOA fabric's invocation context: holds its composite DN, wire and callback flag.
package oracle.fabric.common;

public class InvocationContext {
    private final String compositeDN;
    private final Wire wire;
    private final boolean callback;

    public InvocationContext(String compositeDN, Wire wire, boolean callback) {
        this.compositeDN = compositeDN;
        this.wire = wire;
        this.callback = callback;
    }

    public String getCompositeDN() {
        return compositeDN;
    }

    public Wire getWire() {
        return wire;
    }

    public boolean isCallback() {
        return callback;
    }

    /** The wire between the calling and the called component or service. */
    public static class Wire {
        private final String sourceURI;
        private final String targetURI;

        public Wire(String sourceURI, String targetURI) {
            this.sourceURI = sourceURI;
            this.targetURI = targetURI;
        }

        public String getSourceURI() {
            return sourceURI;
        }

        public String getTargetURI() {
            return targetURI;
        }
    }
}
