/*
 * Adds only SQL Server URL prefix constants; names come from PropertyJdbcUrlParser: connection
 * properties first, then generic URL parsing.
 */
package com.raldevik.nanoagent.jdbc.utils.parser;

public final class MSSQLPropertyJdbcUrlParser extends PropertyJdbcUrlParser {

    public static final String URL_IDENT_PREFIX_1 = "jdbc:weblogic:mssqlserver4";
    public static final String URL_IDENT_PREFIX_2 = "jdbc:inetdae7:";
    public static final String URL_IDENT_PREFIX_3 = "jdbc:JSQLConnect:";
    public static final String URL_IDENT_PREFIX_4 = "jdbc:bea:sqlserver:";

}
