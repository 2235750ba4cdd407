/*
 * Rewrites the JDBC request URL carried in a message into an endpoint URL built from the agent's
 * base address and the database name parsed from that URL. The constructor reads urlConvertor
 * elements from the filter configuration. It registers each element's substring, class and
 * property in the shared JdbcUrlParserFactory singleton, so later lookups by any user of that
 * factory see them. process then asks the same factory for a parser for each request URL.
 */
package com.raldevik.nanoagent.jdbc.filters;

import com.raldevik.container.ContainerNotReadyException;
import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.filters.FilterException;
import com.raldevik.nanoagent.filters.IMessageFilter;
import com.raldevik.nanoagent.jdbc.utils.parser.IJdbcUrlParser;
import com.raldevik.nanoagent.messaging.core.DataHolder;
import com.raldevik.nanoagent.utils.HostPort;
import com.raldevik.nanoagent.utils.Utils;
import com.raldevik.util.nanoagent.EndpointGenre;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class JdbcUrlConvertorMessageFilter implements IMessageFilter {

    private static final Logger logger = Trace.getLogger(Trace.FunctionalArea.HANDLER, EndpointGenre.JDBC.getShortGenreId());

    private JdbcUrlParserFactory parserFactory;

    public JdbcUrlConvertorMessageFilter(Element element) {
        parserFactory = JdbcUrlParserFactory.getInstance();
        // Only elements named urlConvertor in the amf namespace are read; the element may hold any
        // number of them, including none.
        NodeList nodes = element.getElementsByTagNameNS("http://namespace.raldevik.com/amf", "urlConvertor");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element convertor = (Element) nodes.item(i);
            String clazz = convertor.getAttribute("class");
            String property = convertor.getAttribute("property");
            // An empty property attribute is registered as no property, so the factory stores the
            // class name alone.
            if (property.length() == 0) {
                property = null;
            }
            try {
                (Class.forName(clazz)).newInstance();
                parserFactory.registerJdbcUrlParser(convertor.getAttribute("substring"),
                                                    clazz, property);
            }
            catch (InstantiationException e) {
                if (logger.isLoggable(Level.FINER)) {
                    logger.log(Level.FINER, "Invalid class name" + clazz + " specified", e);
                }
            }
            catch (IllegalAccessException e) {
                if (logger.isLoggable(Level.FINER)) {
                    logger.log(Level.FINER, "Invalid class name" + clazz + " specified", e);
                }
            }
            catch (ClassNotFoundException e) {
                if (logger.isLoggable(Level.FINER)) {
                    logger.log(Level.FINER, "Invalid class name" + clazz + " specified", e);
                }
            }
        }
    }

    /**
     * Returns true without changes when there is no data, no URL, or a URL that starts with apjdbc
     * in any letter case. Returns false only when the base address is not yet available.
     */
    public boolean process(DataHolder data) throws FilterException {
        if (data == null) {
            return true;
        }
        
        String url = (String) data.getPropertyValue("ap:requestURL");
        if (url == null) {
            return true;
        }

        if (url.toLowerCase().startsWith("apjdbc")) {
            return true;
        }

        // A URL that fails to parse raises FilterException, which propagates out of process.
        IJdbcUrlParser parser = parserFactory.createParser(url, null);
        String databaseName = parser.getDatabaseName();
        HostPort hp = null;

        try {
            hp = Utils.getBaseAddress();
        }
        catch (ContainerNotReadyException e) {
            if (logger.isLoggable(Level.FINER)) {
                String errString = "The container is not ready for use yet. Ignoring the "+
                                   "invocation in class"+ databaseName+ " for endpoint of type " + 
                                   EndpointGenre.JDBC.getShortGenreId();
                logger.log(Level.FINER, errString, e);
            }
            // The request URL property is left as it was when the container is not ready.
            return false;
        }
        
        String newUrl = Utils.constructEpUrl(EndpointGenre.JDBC, hp, databaseName);
        // Stores the new URL under the same property key the original was read from.
        data.addProperty("ap:requestURL", newUrl);
        return true;
    }
}
