// Stand-in for the service bus pipeline failure.
package com.bea.wli.sb.pipeline;

public class PipelineException extends Exception {
    public PipelineException(String message) {
        super(message);
    }
}
