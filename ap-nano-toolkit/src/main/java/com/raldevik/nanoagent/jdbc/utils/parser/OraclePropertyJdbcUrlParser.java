/*
 * Adds only Oracle URL prefix constants; property-first parsing with generic URL fallback is
 * inherited from PropertyJdbcUrlParser.
 */
package com.raldevik.nanoagent.jdbc.utils.parser;

public final class OraclePropertyJdbcUrlParser extends PropertyJdbcUrlParser {

    public static final String URL_IDENT_PREFIX_1 = "jdbc:datadirect:oracle:";
    public static final String URL_IDENT_PREFIX_2 = "jdbc:bea:oracle:";
    public static final String URL_IDENT_PREFIX_3 = "jdbc:weblogic:oracle";
    
}
