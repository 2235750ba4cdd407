package com.raldevik.nanoagent.filters;

import com.raldevik.nanoagent.messaging.core.DataHolder;
import com.raldevik.nanoagent.messaging.messages.MessageException;
import com.raldevik.util.text.TextManager;
import com.raldevik.util.tracelogging.APLogManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/**
 * Filter class used to check if a message entry's target namespace/URI matches the currently set configuration, and
 * aborts the message processing if it does.
 *
 */
public final class IgnoreServicesFilter implements IMessageFilter {

    private static final String CLASS_NAME = "com.raldevik.nanoagent.filters.IgnoreServicesFilter";
    private static final Logger logger = APLogManager.getLogger(CLASS_NAME);
    private static final TextManager errors = com.raldevik.nanoagent.Package.errors;

    private final List services;

    /**
     * Constructor.
     *
     * @param services List of name spaces that will configure the
     * service target names/URIs that will be ignored (i.e. filtered out.)
     */
    public IgnoreServicesFilter(List services) {

        super();

        if (services == null) {
            throw new IllegalArgumentException("service list is null");
        }

        // The list is copied, so later changes to the caller's list have no effect here. Every
        // element must be a String, or a ClassCastException is thrown.
        Iterator itr = services.iterator();
        this.services = new ArrayList(services.size());
        while (itr.hasNext()) {
            String service = (String) itr.next();
            this.services.add(service);
        }
    }

    /**
     * Performs the filtering.
     *
     * @param data The DataHolder for the current message being filtered.
     *
     * @return boolean TRUE - continue; FALSE - stop and abort.
     *
     * @throws FilterException If there is a problem.
     *
     * @see com.raldevik.nanoagent.messaging.core.DataHolder
     */
    public boolean process(final DataHolder data) throws FilterException {

        String entryType = (String) data.getPropertyValue("ap:entryType");
        String wsdlContained = (String) data.getPropertyValue("ap:wsdlContained");

        if ("ENDPOINT_DISCOVERY".equals(entryType) &&
                "true".equalsIgnoreCase(wsdlContained)) {

            String content = null;
            try {
                // The WSDL bytes are decoded with the platform default charset.
                content = new String(data.getContent().getBytesContent());
            } catch (MessageException e) {
                throw new FilterException ("Error while extracting WSDL content");
            }
            // Iterate through all ignored services
            for (int i = 0; i < services.size(); i++) {
                // This is a plain text search for targetNamespace="ns" in double quotes, so it
                // matches the attribute on any element, including embedded schemas. A match at
                // index 0 is not counted.
                if (content.indexOf("targetNamespace=\"" + services.get(i) + "\"") > 0) {
                    return false;
                }
            }

        } else {
            // Other entries are checked against the exact service namespace. A null namespace
            // matches only if the list holds null.
            String service =
                    (String) data.getPropertyValue("ap:serviceNamespace");
            if (services.contains(service)) {
                return false;
            }
        }
        return true;
    }
}
