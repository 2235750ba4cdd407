/*
 * Base for fault messages. Callers set the content, arrival time, fault content, optional
 * parameters and a caller, and generateMessage joins them into one Fault fragment. Subclasses
 * supply the rest of the ISummaryMessage contract.
 */
package com.raldevik.nanoagent.summary.impl;

import com.raldevik.nanoagent.bootstrap.summary.ISummaryCaller;
import com.raldevik.nanoagent.bootstrap.summary.ISummaryMessage;

/**
 * abstract implementation of message interface
 */
public abstract class SummaryFaultMessage implements ISummaryMessage {
    /**
     * message content
     */
    protected String content;
    /**
     * message parameters
     */
    protected String parameters = "";

    /**
     * Off by default, so parameters stay out of the output until setShowParameter(true) is called.
     */
    private boolean showParameter = false;

    /**
     * time message arriving
     */
    protected long arriveTime;

    /**
     * fault content
     */
    protected String faultContent;

    /**
     * caller information
     */
    protected ISummaryCaller caller;

    protected static final String faultMessageTemplateFormer = "<Fault><ArriveTime> %d </ArriveTime><Content> %s </Content>";
    protected static final String faultMessageTemplateLater = "<FaultContent> %s </FaultContent>%s</Fault>";
    protected static final String parameterPart = "<Parameter> %s </Parameter>";

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

    public void setCaller(ISummaryCaller caller) {
        this.caller = caller;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setArriveTime(long arriveTime) {
        this.arriveTime = arriveTime;
    }

    public void setFaultContent(String faultContent) {
        this.faultContent = faultContent;
    }

    /**
     * Builds the text in order: arrival time and content, then the Parameter tag if enabled, then
     * fault content and the caller's own fragment. The caller fragment is empty when no caller is
     * set. A null content or faultContent prints as "null", since String.format renders null that
     * way.
     */
    public String generateMessage() {
        String ret = String.format(faultMessageTemplateFormer, arriveTime,
                content)
                + (showParameter ? String.format(parameterPart, parameters)
                        : "")
                + String.format(faultMessageTemplateLater, faultContent,
                        caller == null ? "" : caller.generateMessage());
        return ret;
    }

    public void setShowParameter(boolean showParameter) {
        this.showParameter = showParameter;
    }
}
