/*
 * Declares a builder whose collect methods take and return nothing, so an implementation gathers
 * values from its own state before buildMessageContent returns one String.
 */
package com.raldevik.nanoagent.jaxrs.weblogic.wldf.utils;

public interface JaxrsMessageContentBuilder {
    public void collectPathParam();

    public void collectQueryParam();

    public void collectMatrixParam();

    public void collectFormParam();

    public void collectEntityParam();

    public void collectHeaderParam();

    public void collectCookieParam();

    public void setSubOperation(boolean subOperation);

    public String buildMessageContent();
}
