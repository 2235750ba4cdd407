/*
 * Derives a PointBase database name from a '//' URL: the text after the host's first '/', or else
 * a databasename= attribute among the ';' segments. URLs without '//' keep the normalized URL, the
 * property and connection properties are not consulted, and parse truncates the result.
 */
package com.raldevik.nanoagent.jdbc.utils.parser;

import java.util.Map;

public final class PointbaseJdbcUrlParser extends ParserUtility implements IJdbcUrlParser {

    private String databaseName;

    public static final String URL_IDENT_PREFIX_1 = "jdbc:pointbase:server";
    public static final String URL_IDENT_PREFIX_2 = "jdbc:PointBase";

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
                    //In case: jdbc:pointbase://localhost/MyDB1[;new]
                    str = str.substring(idx + 1);
                    // Only a trailing ;new is dropped; other attributes stay in the name, so
                    // //localhost/MyDB1;user=a yields MyDB1;user=a while //localhost/MyDB1;new
                    // yields MyDB1.
                    if (str.endsWith(";new")) {
                        databasename = str.substring(0, str.length() - 4);
                    } else {
                        databasename = str;
                    }
                } else {
                    //No path after the host: look for a databasename property
                    idx = str.indexOf(";");
                    while (idx != -1) {
                        idx = str.indexOf(";");
                        if (idx >= 0) {
                            str = str.substring(idx + 1);
                            // A segment counts only if longer than 12 characters and starting with
                            // databasename in any case; the value runs from '=' to the next ';',
                            // and the last match wins.
                            if (str.length() > 12 && "databasename".equalsIgnoreCase(str.substring(0, 12))) {
                                //Remove the database Name eg(databasename=)
                                int start = str.indexOf("=") + 1;
                                int end = str.indexOf(";");
                                if (end != -1) {
                                    databasename = str.substring(start, end);
                                } else {
                                    databasename = str.substring(start);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            //do nothing
        }
        // Exceptions leave the normalized URL or the last name found.
        return databasename;
    }

    public String getDatabaseName() {
        return databaseName;
    }

}
