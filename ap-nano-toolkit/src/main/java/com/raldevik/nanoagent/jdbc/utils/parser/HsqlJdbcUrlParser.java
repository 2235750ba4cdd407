/*
 * Derives an HSQLDB database name from the URL alone; the property and connection properties are
 * not consulted. resolveDBName handles three URL shapes: a server URL with '//', a 'file:' URL, or
 * anything else after the prefix. When no shape applies it keeps the normalized URL, and parse
 * then truncates the result.
 */
package com.raldevik.nanoagent.jdbc.utils.parser;

import java.util.Map;

public final class HsqlJdbcUrlParser extends ParserUtility implements IJdbcUrlParser {

    private String databaseName;

    public static final String URL_IDENT_PREFIX = "jdbc:hsqldb:";

    public void parse(String jdbcUrl, String property, Map props) {
        this.databaseName = resolveDBName(jdbcUrl);
        databaseName = truncateDBName(databaseName);
    }

    private static String resolveDBName(String jdbcUrl) {
        String databasename = normalizeJdbcUrl(jdbcUrl);
        try {
            // For a server URL the whole remainder after the first '/' following the host is
            // taken, including any ';' attributes.
            int idx = jdbcUrl.indexOf("//");
            if (idx != -1) {
                String str = jdbcUrl.substring(idx + 2);
                int idx1 = str.indexOf("/");
                if (idx1 != -1) {
                    databasename = str.substring(idx1 + 1);
                } else {
                    databasename = jdbcUrl.substring(URL_IDENT_PREFIX.length(), idx - 1);
                }
            } else {
                idx = jdbcUrl.indexOf("file:");
                if (idx != -1) {
                    // Starting at the ':' of 'file:' lets the first loop pass drop it; e.g.
                    // file:/opt/data/test.db reduces to test.db, then to test after the '.db' cut.
                    String str = jdbcUrl.substring(idx + 4);
                    idx = 0;
                    while (idx != -1) {
                        str = str.substring(idx + 1);
                        idx = str.indexOf("/");
                        if (idx == -1) {
                            databasename = str;
                        }
                    }
                    idx = str.indexOf(".db");
                    if (idx != -1) {
                        databasename = str.substring(0, idx);
                    }
                } else {
                    // E.g. jdbc:hsqldb:mem:testdb contains no '/', so the name stays mem:testdb.
                    int length = URL_IDENT_PREFIX.length();
                    // start at the prefix's trailing ':' which the loop below skips
                    String str = jdbcUrl.substring(length - 1);
                    databasename = str;
                    idx = 0;
                    while (idx != -1) {
                        str = str.substring(idx + 1);
                        idx = str.indexOf("/");
                        if (idx == -1) {
                            databasename = str;
                        }
                    }
                    idx = str.indexOf(".db");
                    if (idx != -1) {
                        databasename = str.substring(0, idx);
                    }
                    // After the '/' pass, backslash-separated paths are reduced to their last
                    // segment and the '.db' suffix is cut again.
                    idx = str.indexOf("\\");
                    while (idx != -1) {
                        str = str.substring(idx + 1);
                        idx = str.indexOf("\\");
                        if (idx == -1) {
                            databasename = str;
                        }
                    }
                    idx = str.indexOf(".db");
                    if (idx != -1) {
                        databasename = str.substring(0, idx);
                    }
                }
            }
        } catch (Throwable t) {
            //do nothing
        }
        // Any exception returns whatever was assigned before it, at worst the normalized URL.
        return databasename;
    }

    public String getDatabaseName() {
        return databaseName;
    }

}
