/*
 * Uses the generic URL resolution but replaces a null or empty name with the fixed name OracleBI.
 */
package com.raldevik.nanoagent.jdbc.utils.parser;

import java.util.Map;

public class OracleBIJdbcUrlParser extends JdbcUrlParserGeneric {

    public static final String URL_IDENT_PREFIX_1 = "jdbc:oraclebi";
    
    @Override
    public void parse(String jdbcUrl, String property, Map props) {
    	super.parse(jdbcUrl, property, props);
        if (databaseName == null || databaseName.length() == 0) {
            databaseName = "OracleBI";
        }
    }

}
