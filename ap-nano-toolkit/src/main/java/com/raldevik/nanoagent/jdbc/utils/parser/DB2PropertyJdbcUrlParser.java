/*
 * Adds only DB2 URL prefix constants; the database name comes from PropertyJdbcUrlParser's
 * inherited property-first parsing.
 */
package com.raldevik.nanoagent.jdbc.utils.parser;

public final class DB2PropertyJdbcUrlParser extends PropertyJdbcUrlParser {

    public static final String URL_IDENT_PREFIX_1 = "jdbc:datadirect:db2:";
    public static final String URL_IDENT_PREFIX_2 = "jdbc:bea:db2:";
    public static final String URL_IDENT_PREFIX_3 = "jdbc:db2";

}
