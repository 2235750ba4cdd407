/*
 * Takes a jTDS database name from the path after the host in a '//' URL, stopping at the first
 * ';'; the property and connection properties are not consulted, and parse truncates the result.
 */
package com.raldevik.nanoagent.jdbc.utils.parser;

import java.util.Map;

public class JtdsJdbcUrlParser extends ParserUtility implements IJdbcUrlParser {

    protected String databaseName;

    public static final String URL_IDENT_PREFIX = "jdbc:jtds:";

    public void parse(String jdbcUrl, String property, Map props) {
        this.databaseName = resolveDBName(jdbcUrl);
        databaseName = truncateDBName(databaseName);
    }

    private static String resolveDBName(String jdbcUrl) {
        String databasename = normalizeJdbcUrl(jdbcUrl);
        try {
            int idx = jdbcUrl.indexOf("//");
            if (idx != -1) {
                String str = jdbcUrl.substring(idx + 2);
                idx = str.indexOf("/");
                if (idx != -1) {
                    //In case: jdbc:jtds:sqlserver://localhost/sett3[;SelectMethod=cursor;SendStringParametersAsUnicode=false]
                    int endidx = str.indexOf(";");
                    if (endidx == -1) {
                        databasename = str.substring(idx + 1);
                    } else {
                        databasename = str.substring(idx + 1, endidx);
                    }
                }
            }
        } catch (Throwable e) {
            //do nothing
        }
        return databasename;
    }

    public String getDatabaseName() {
        return databaseName;
    }
}
