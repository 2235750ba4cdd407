/*
 * Maps JDBC URL prefixes to parser classes and returns a parsed parser for a given URL through one
 * shared instance. registeredParsers holds prefix-to-"class" or "class:property" strings, filled
 * with built-in entries at construction and extended through the public register method.
 * resolvedParsers caches the parsed parser per exact URL, so once a URL has been resolved, later
 * calls return the cached instance without parsing. When no prefix matches, or the matching class
 * cannot be instantiated, a generic parser is used.
 */
package com.raldevik.nanoagent.jdbc.filters;

import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.filters.FilterException;
import com.raldevik.nanoagent.jdbc.utils.parser.RaldevikDummyJdbcUrlParser;
import com.raldevik.nanoagent.jdbc.utils.parser.DB2PropertyJdbcUrlParser;
import com.raldevik.nanoagent.jdbc.utils.parser.DerbyJdbcUrlParser;
import com.raldevik.nanoagent.jdbc.utils.parser.HsqlJdbcUrlParser;
import com.raldevik.nanoagent.jdbc.utils.parser.IJdbcUrlParser;
import com.raldevik.nanoagent.jdbc.utils.parser.JdbcUrlParserGeneric;
import com.raldevik.nanoagent.jdbc.utils.parser.JtdsJdbcUrlParser;
import com.raldevik.nanoagent.jdbc.utils.parser.MSSQLPropertyJdbcUrlParser;
import com.raldevik.nanoagent.jdbc.utils.parser.MsSqlJdbcUrlParser;
import com.raldevik.nanoagent.jdbc.utils.parser.OracleBIJdbcUrlParser;
import com.raldevik.nanoagent.jdbc.utils.parser.OracleJdbcUrlParser;
import com.raldevik.nanoagent.jdbc.utils.parser.OraclePropertyJdbcUrlParser;
import com.raldevik.nanoagent.jdbc.utils.parser.PointbaseJdbcUrlParser;
import com.raldevik.nanoagent.jdbc.utils.parser.SybasePropertyJdbcUrlParser;
import com.raldevik.util.nanoagent.EndpointGenre;

import java.text.ParseException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class JdbcUrlParserFactory {

    private static final Logger logger = Trace.getLogger(Trace.FunctionalArea.HANDLER,
                                                         EndpointGenre.JDBC.getShortGenreId());
    /**
     * Keyed by URL prefix; registering the same prefix again replaces the earlier class and
     * property.
     */
    private Map registeredParsers = new HashMap();
    /**
     * Keyed by the full URL and wrapped for synchronized access; this class only adds entries and
     * never removes them.
     */
    private Map resolvedParsers = Collections.synchronizedMap(new HashMap());
    /**
     * Created eagerly at class load, so the built-in entries exist before the first getInstance
     * call.
     */
    private static JdbcUrlParserFactory ourInstance = new JdbcUrlParserFactory();

    public static JdbcUrlParserFactory getInstance() {
        return ourInstance;
    }

    /**
     * Entries with a third argument carry a property name that createParser later passes to the
     * parser's parse call.
     */
    private JdbcUrlParserFactory() {
        registerJdbcUrlParser("jdbc:raldevik:dummy:", RaldevikDummyJdbcUrlParser.class.getName());
        registerJdbcUrlParser("jdbc:hsqldb:", HsqlJdbcUrlParser.class.getName());
        registerJdbcUrlParser("jdbc:jtds:", JtdsJdbcUrlParser.class.getName());
        registerJdbcUrlParser("jdbc:datadirect:sqlserver:", MsSqlJdbcUrlParser.class.getName(), "databaseName");
        registerJdbcUrlParser("jdbc:microsoft:sqlserver:", MsSqlJdbcUrlParser.class.getName(), "databaseName");
        registerJdbcUrlParser("jdbc:ibm:sqlserver:", MsSqlJdbcUrlParser.class.getName(), "databaseName");
        registerJdbcUrlParser("jdbc:weblogic:mssqlserver4", MSSQLPropertyJdbcUrlParser.class.getName(), "db");
        registerJdbcUrlParser("jdbc:inetdae7:", MSSQLPropertyJdbcUrlParser.class.getName(), "db");
        registerJdbcUrlParser("jdbc:JSQLConnect:", MSSQLPropertyJdbcUrlParser.class.getName(), "databaseName");
        registerJdbcUrlParser("jdbc:bea:sqlserver:", MSSQLPropertyJdbcUrlParser.class.getName(), "databaseName");
        registerJdbcUrlParser("jdbc:oracle:thin", OracleJdbcUrlParser.class.getName());
        registerJdbcUrlParser("jdbc:oracle:oci", OracleJdbcUrlParser.class.getName());
        registerJdbcUrlParser("jdbc:datadirect:oracle:", OraclePropertyJdbcUrlParser.class.getName(), "SID");
        registerJdbcUrlParser("jdbc:bea:oracle:", OraclePropertyJdbcUrlParser.class.getName(), "SID");
        registerJdbcUrlParser("jdbc:weblogic:oracle", OraclePropertyJdbcUrlParser.class.getName(), "server");
        registerJdbcUrlParser("jdbc:derby:", DerbyJdbcUrlParser.class.getName(), "databaseName");
        registerJdbcUrlParser("jdbc:pointbase:server", PointbaseJdbcUrlParser.class.getName());
        registerJdbcUrlParser("jdbc:PointBase", PointbaseJdbcUrlParser.class.getName());
        registerJdbcUrlParser("jdbc:datadirect:sybase:", SybasePropertyJdbcUrlParser.class.getName(), "databaseName");
        registerJdbcUrlParser("jdbc:bea:sybase:", SybasePropertyJdbcUrlParser.class.getName(), "databaseName");
        registerJdbcUrlParser("jdbc:sybase:Tds:", SybasePropertyJdbcUrlParser.class.getName(), "databaseName");
        registerJdbcUrlParser("jdbc:datadirect:db2:", DB2PropertyJdbcUrlParser.class.getName(), "databaseName");
        registerJdbcUrlParser("jdbc:bea:db2:", DB2PropertyJdbcUrlParser.class.getName(), "databaseName");
        registerJdbcUrlParser("jdbc:db2", DB2PropertyJdbcUrlParser.class.getName(), "databaseName");
        registerJdbcUrlParser("jdbc:oraclebi", OracleBIJdbcUrlParser.class.getName());
    }
    
    /**
     * Same effect as the public form called with a null property.
     */
    private void registerJdbcUrlParser(String identPrefix, String parserClassName) {
        registeredParsers.put(identPrefix, parserClassName);
    }

    /**
     * Called by JdbcUrlConvertorMessageFilter for each configured convertor, so configuration can
     * add prefixes or override built-in ones.
     */
    public void registerJdbcUrlParser(String identPrefix, String parserClassName, String property) {
        if (property == null) {
            registeredParsers.put(identPrefix, parserClassName);
        }
        else {
            // Class and property are joined with ':' and split again in createParser;
            // "…MsSqlJdbcUrlParser:databaseName", for example, yields that class and
            // "databaseName".
            registeredParsers.put(identPrefix, parserClassName + ":" + property);
        }
    }

    /**
     * Instantiates an expected parser, and uses it with a given jdbc url, and a map for
     * other provider specific properties
     *
     * @param reqPath jdbc url
     * @param props Other provider specific properties which are needed to locate
     * a service
     * @return parser instantiated
     * @throws FilterException if the jdbc url cannot be parsed
     */
    public IJdbcUrlParser createParser(String reqPath, Map props) throws FilterException {
        IJdbcUrlParser parser = (IJdbcUrlParser)resolvedParsers.get(reqPath);
        if (null == parser) {
            // Prefixes are tried in HashMap iteration order, and the first one the URL starts with
            // (case-sensitive) wins, so which of several matching prefixes is used is not fixed.
            Iterator keysItr = registeredParsers.keySet().iterator();
            while (keysItr.hasNext()) {
                String startString = (String)keysItr.next();
                if (!reqPath.startsWith(startString)) {
                    continue;
                }
                String parserName = (String)registeredParsers.get(startString);
                String[] strs = parserName.split(":");
                String clazz = strs[0];
                String property = null;
                // A stored value with no ':' leaves the property null; only a split into exactly
                // two parts sets one.
                if (strs.length == 2) {
                    property = strs[1];
                }
                try {
                    parser = instantiateParser(clazz);
                    // If instantiation fails, parser stays null and the generic fallback below is
                    // used.
                    if(parser!=null)
                        parser.parse(reqPath, property, props);
                }
                catch (ParseException e) {
                    if (logger.isLoggable(Level.FINER)) {
                        logger.log(Level.FINER, "jdbcurl parse exception:" + reqPath, e);
                    }
                    // A parse failure is logged at FINER and rethrown as FilterException, and
                    // nothing is cached for that URL.
                    throw new FilterException("jdbcurl parse exception:" + reqPath, e);
                }
                // Even a null result from failed instantiation is cached here; the fallback below
                // then overwrites it.
                resolvedParsers.put(reqPath, parser);
                break;
            }
            if (null == parser) {
                parser = new JdbcUrlParserGeneric();
                try {
                    parser.parse(reqPath, null, props);
                }
                catch (ParseException e) {
                    if (logger.isLoggable(Level.FINER)) {
                        logger.log(Level.FINER, "jdbcurl parse exception:" + reqPath, e);
                    }
                    throw new FilterException("jdbcurl parse exception:" + reqPath, e);
                }
                resolvedParsers.put(reqPath, parser);
            }
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, "Request JDBC URL: " + reqPath + " Parser instance: " + parser.getClass().getName());
        }
        return parser;
    }

    /**
     * Creates an Object instance, of given parser class name.
     *
     * @param parserClassName String
     * @return IJdbcUrlParser
     */
    protected IJdbcUrlParser instantiateParser(String parserClassName) {
        // Returns null when the class cannot be found, instantiated or accessed, logging each case
        // only at FINER. A class that loads but does not implement IJdbcUrlParser fails on the
        // cast with ClassCastException.
        Object obj = null;
        try {
            obj = (Class.forName(parserClassName)).newInstance();
        } catch (InstantiationException e) {
            if (logger.isLoggable(Level.FINER)) {
                logger.log(Level.FINER, "Invalid class name" + parserClassName + " specified", e);
            }
        } catch (IllegalAccessException e) {
            if (logger.isLoggable(Level.FINER)) {
                logger.log(Level.FINER, "Invalid class name" + parserClassName + " specified", e);
            }
        } catch (ClassNotFoundException e) {
            if (logger.isLoggable(Level.FINER)) {
                logger.log(Level.FINER, "Invalid class name" + parserClassName + " specified", e);
            }
        }
        return (IJdbcUrlParser)obj;
    }
}
