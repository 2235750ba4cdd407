// Stand-in for the SOA platform's adapter binding info: holds the WSDL binding and the JCA operation.
package oracle.integration.platform.blocks.adapter.fw.jca.mdb;

import javax.wsdl.Binding;

public class JcaBindingInfo {
    private final Binding jcaBinding;
    private final JcaOperation jcaOperation;

    public JcaBindingInfo(Binding jcaBinding, JcaOperation jcaOperation) {
        this.jcaBinding = jcaBinding;
        this.jcaOperation = jcaOperation;
    }

    public Binding getJcaBinding() {
        return jcaBinding;
    }

    public JcaOperation getJcaOperation() {
        return jcaOperation;
    }

    /** A JCA operation; it has no output name when it is one-way. */
    public static class JcaOperation {
        private final String outputName;

        public JcaOperation(String outputName) {
            this.outputName = outputName;
        }

        public String getOutputName() {
            return outputName;
        }
    }
}
