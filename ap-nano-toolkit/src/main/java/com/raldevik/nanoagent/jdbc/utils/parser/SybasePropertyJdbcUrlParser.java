/*
 * Runs the inherited property-then-generic parsing and, when that only produced the normalized
 * URL, takes everything after the URL's first '/' as the name.
 */
package com.raldevik.nanoagent.jdbc.utils.parser;

import java.util.Map;

public final class SybasePropertyJdbcUrlParser extends PropertyJdbcUrlParser {

    public static final String URL_IDENT_PREFIX_1 = "jdbc:datadirect:sybase:";
    public static final String URL_IDENT_PREFIX_2 = "jdbc:bea:sybase:";
    public static final String URL_IDENT_PREFIX_3 = "jdbc:sybase:Tds:";
    
	@Override
	public void parse(String jdbcUrl, String property, Map props) {
		super.parse(jdbcUrl, property, props);
        String normalizedUrl = normalizeJdbcUrl(jdbcUrl);
        // E.g. jdbc:sybase:Tds:host:5000/salesdb has no '//', so the generic step falls back to
        // the normalized URL and this yields salesdb.
        if (normalizedUrl.equals(databaseName)) {
        	try {
        		int idx = jdbcUrl.indexOf("/");
	            if (idx != -1) {
	            	databaseName = jdbcUrl.substring(idx+1);
	                databaseName = truncateDBName(databaseName);
	            }	
        	} catch (Throwable t) {
        		// do nothing
        	}
        }    
	}
    
}
