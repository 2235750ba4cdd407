/*
 * Holds a caller's class, method, service and operation names plus an optional call stack, and
 * renders them as one tagged Caller fragment. Values come from the constructors or setters and are
 * read only when generateMessage builds the text, so the output reflects whatever is set at that
 * moment.
 */
package com.raldevik.nanoagent.summary.impl;

import com.raldevik.nanoagent.bootstrap.summary.ISummaryCaller;

/**
 * Basic implementation of Caller
 */

public class SummaryCaller implements ISummaryCaller {
    protected String className;
    protected String methodName;
    protected String serviceName;
    protected String operationName;
    protected String callStack;

    protected static final String methodTemplate = "<Method> %s </Method>";
    protected static final String classTemplate = "<Class> %s </Class>";
    protected static final String serviceTemplate = "<Service> %s </Service>";
    protected static final String operationTemplate = "<Operation> %s </Operation>";
    protected static final String callStackTemplate = "<CallStack> %s </CallStack>";
    /**
     * Five slots are filled in a fixed order: class, method, service, operation, call stack. An
     * unset part is passed as an empty string, so no tag appears for it.
     */
    protected static final String callerTemplate = "<Caller>%s%s%s%s%s</Caller>";

    /**
     * All four names start as empty strings and callStack stays null, so generateMessage returns
     * an empty string until a name is set.
     */
    public SummaryCaller() {
        this("", "", "", "");
    }

    public SummaryCaller(final String className, final String methodName,
            final String serviceName, final String operationName) {
        this.className = className;
        this.methodName = methodName;
        this.serviceName = serviceName;
        this.operationName = operationName;

    }

    public String getClassName() {
        return className;
    }

    public String getMethodName() {
        return methodName;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getOperationName() {
        return operationName;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }

    public void setCallStack(String callStack) {
        this.callStack = callStack;
    }

    public String getCallStack() {
        return this.callStack;
    }

    private boolean isStringEmpty(String src) {
        return src == null || src.length() == 0;
    }

    /**
     * Each part is wrapped in its tag only when it is non-null and non-empty. For example,
     * className "A" and methodName "run", with nothing else set, give "<Caller><Class> A
     * </Class><Method> run </Method></Caller>".
     */
    public String generateMessage() {
        String classContent = isStringEmpty(className) ? "" : String
                .format(classTemplate, className);
        String methodContent = isStringEmpty(methodName) ? "" : String
                .format(methodTemplate, methodName);
        String serviceContent = isStringEmpty(serviceName) ? "" : String
                .format(serviceTemplate, serviceName);
        String operationContent = isStringEmpty(operationName) ? "" : String
                .format(operationTemplate, operationName);
        String callStackContent = isStringEmpty(callStack) ? "" : String
                .format(callStackTemplate, callStack);
        String ret = "";
        // The call stack is not part of this test. With only callStack set, the result stays empty
        // rather than a Caller holding just the stack.
        if (!classContent.equals("") || !methodContent.equals("")
                || !serviceContent.equals("") || !operationContent.equals("")) {
            ret = String.format(callerTemplate, classContent, methodContent,
                    serviceContent, operationContent, callStackContent);
        }
        return ret;
    }
}
