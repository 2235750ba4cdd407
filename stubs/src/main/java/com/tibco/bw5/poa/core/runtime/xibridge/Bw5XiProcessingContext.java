// Stand-in for the process engine's activity processing context: holds the model, names and process/activity URIs.
package com.tibco.bw5.poa.core.runtime.xibridge;

import org.gxml.sa.GxModel;
import org.gxml.sa.GxNameBridge;
import org.gxml.sa.GxProcessingContext;

public class Bw5XiProcessingContext<I, U, N extends I, A extends I, S, T, X>
        implements GxProcessingContext<I, U, N, A, S, T, X> {
    private final GxModel<N, A, S, T> model;
    private final GxNameBridge<S> nameBridge;
    private final String processURI;
    private final String activityURI;
    private final String activityClass;

    public Bw5XiProcessingContext(GxModel<N, A, S, T> model, GxNameBridge<S> nameBridge, String processURI,
            String activityURI, String activityClass) {
        this.model = model;
        this.nameBridge = nameBridge;
        this.processURI = processURI;
        this.activityURI = activityURI;
        this.activityClass = activityClass;
    }

    public GxModel<N, A, S, T> getModel() {
        return model;
    }

    public GxNameBridge<S> getNameBridge() {
        return nameBridge;
    }

    public String getProcessURI() {
        return processURI;
    }

    public String getActivityURI() {
        return activityURI;
    }

    public String getActivityClass() {
        return activityClass;
    }
}
