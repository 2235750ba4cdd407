package com.raldevik.nanoagent.jdbc.utils;

import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.jdbc.utils.sql.parser.SqlParser;
import com.raldevik.nanoagent.utils.Utils;
import com.raldevik.util.LRUHashMap;
import com.raldevik.util.nanoagent.EndpointGenre;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static helpers only; the private constructor blocks instantiation.
 */
public final class DatabaseUtils {

    private static Logger logger = Trace.getLogger(Trace.FunctionalArea.HANDLER, EndpointGenre.JDBC.getShortGenreId());

    private DatabaseUtils() {
    }

    /** parsed sql statements cache. used to avoid repeatedly parse the sql */
    private static final Map parsedSQLCache = Collections.synchronizedMap(new LRUHashMap(100, 1000));

    private static final String cdataTemplate = "<![CDATA[{0}]]>";

    /**
     * truncated body template.
     *  {0}: operation name, {1}: operation namespace, {2}: body tag,
     *  {3}: truncated text, {4}: amf namespace prefix, {5}: amf namespace
     */
    private static final String jdbcTruncatedBodyTemplate =
            "<ns1:{0} xmlns:ns1=\"{1}\">" +
                    "<{2}>" +
                    "<{4}:truncated xsi:type=\"xsd:string\" xmlns:{4}=\"{5}\">{3}</{4}:truncated>" +
                    "</{2}>" +
                    "</ns1:{0}>";

    private static final String jdbcBodyTemplate =
            "<ns1:{0} xmlns:ns1=\"{1}\">" +
                    "<{2} xsi:type=\"xsd:string\">{3}</{2}>" +
                    "</ns1:{0}>";

    /**
     * generate the message body, according to SOAP conventions.
     * <p/>
     * <br>If size limit is exceeded, then the method returns a truncated
     * body with body set to "Snipped nnnn" where nnnn is the size of
     * the message that was truncated.
     *
     * @param body         bare body
     * @param opName       operation name
     * @param opNamespace  operation name space
     * @param arg0Name     name of the body tag
     * @param extensionProps   extension properties used to look up the size limit
     */
    public static String generateBody(String body, String opName, String opNamespace,
                                      String arg0Name, Map extensionProps) {

        // The limit is compared with the body length in chars.
        int sizeLimit = Utils.getSizeLimit(EndpointGenre.JDBC, extensionProps);
        // a negative size limit means no limit applies.
        if (sizeLimit > -1 && body.length() > sizeLimit) {
            // The body is replaced, not cut: e.g. a limit of 1000 and a 1500-char body give
            // "Snipped 1500".
            body = "Snipped " + body.length();
            return MessageFormat.format(jdbcTruncatedBodyTemplate,
                    opName, opNamespace, arg0Name, MessageFormat.format(cdataTemplate, body),
                    "ap", "http://namespace.example/amf");
        }

        return MessageFormat.format(jdbcBodyTemplate,
                opName, opNamespace, arg0Name, MessageFormat.format(cdataTemplate, body));
    }

    /**
     * generate the message body, according to SOAP conventions.
     * <p/>
     * <br>If size limit is exceeded, then the method returns a truncated
     * body with body set to "Snipped nnnn" where nnnn is the size of
     * the message that was truncated.
     *
     * @param body         bare body
     * @param opName       operation name
     * @param opNamespace  operation name space
     * @param arg0Name     name of the body tag
     * @param extensionProps   extension properties used to look up the size limit
     */
    public static String generateAggregateBody(String body, String opName, String opNamespace,
                                               String arg0Name, Map extensionProps) {

        int sizeLimit = Utils.getSizeLimit(EndpointGenre.JDBC, extensionProps);
        // a negative size limit means no limit applies.
        if (sizeLimit > -1 && body.length() > sizeLimit) {
            body = "Snipped " + body.length();
            // Unlike generateBody, neither the snipped text nor the full body gets a CDATA
            // wrapper; the text goes into the XML as given.
            return MessageFormat.format(jdbcTruncatedBodyTemplate,
                    opName, opNamespace, arg0Name, body,
                    "ap", "http://namespace.example/amf");
        }

        return MessageFormat.format(jdbcBodyTemplate,
                opName, opNamespace, arg0Name, body);
    }

    /**
     * parse the original sql statement, return a command form
     *
     * @param sql_statement sql statement
     * @return string command string form. "" when the input is invalid could not be parsed
     */
    public static String parsedSQL(String sql_statement) {
        // Null or empty input returns "" without parsing or touching the cache.
        if (sql_statement == null || sql_statement.length() == 0) {
            return "";
        }

        // The cache key is the exact statement text, so statements differing only in whitespace
        // are parsed separately.
        String cached = (String) parsedSQLCache.get(sql_statement);
        if (cached != null) {
            return cached;
        }

        try {
            SqlParser parser = new SqlParser();
            String command = parser.parse(sql_statement);
            // Only successful parses are cached; a statement that fails is parsed again on every
            // call.
            parsedSQLCache.put(sql_statement, command);
            return command;
        } catch (Exception ex) {
            // A parse failure is logged only at FINEST and otherwise reported just as "".
            if (logger.isLoggable(Level.FINEST)) {
                logger.log(Level.FINEST, "parser sql statement failed", ex);
            }
        }

        return "";
    }
}
