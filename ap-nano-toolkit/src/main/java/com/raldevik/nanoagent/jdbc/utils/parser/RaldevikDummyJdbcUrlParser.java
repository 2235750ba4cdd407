/*
 * Takes everything after the jdbc:raldevik:dummy: prefix as the database name, e.g.
 * jdbc:raldevik:dummy:orders gives orders.
 */
package com.raldevik.nanoagent.jdbc.utils.parser;

import java.util.Map;

public final class RaldevikDummyJdbcUrlParser extends JdbcUrlParserGeneric {

    public static final String URL_IDENT_PREFIX = "jdbc:raldevik:dummy:";

    @Override
    public void parse(String jdbcUrl, String property, Map props) {
        // The prefix text itself is not checked.
        databaseName = jdbcUrl.substring(URL_IDENT_PREFIX.length());
        databaseName = truncateDBName(databaseName);
    }

}
