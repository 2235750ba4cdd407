/*
 * Resolves a Derby database name by first running the property and generic URL parsing, then, when
 * those only produced the normalized URL, taking the last path segment before any ';' attributes.
 */
package com.raldevik.nanoagent.jdbc.utils.parser;

import java.util.Map;

public final class DerbyJdbcUrlParser extends PropertyJdbcUrlParser {

    public static final String URL_IDENT_PREFIX_1 = "jdbc:derby:";

    @Override
    public void parse(String jdbcUrl, String property, Map props) {
        super.parse(jdbcUrl, property, props);
        String normalizedUrl = normalizeJdbcUrl(jdbcUrl);
        // Matching the normalized URL means no name was found earlier, as with
        // jdbc:derby:/tmp/data/mydb;create=true, which yields mydb here.
        if (normalizedUrl.equals(databaseName)) {
            int start = jdbcUrl.lastIndexOf(":");
            int end = jdbcUrl.indexOf(";", start + 1);
            end = end == -1 ? jdbcUrl.length() : end;
            if (end > start) {
                String str = jdbcUrl.substring(start + 1, end);
                int idx = str.lastIndexOf("/");
                if (idx != -1) {
                    databaseName = str.substring(idx + 1);
                } else {
                    databaseName = str;
                }
                databaseName = truncateDBName(databaseName);
            }
        }
    }

}
