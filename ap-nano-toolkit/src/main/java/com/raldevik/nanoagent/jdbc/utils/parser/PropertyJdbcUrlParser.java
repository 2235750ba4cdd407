/*
 * Prefers a database name from the connection properties, keyed by property upper-cased and then
 * as given, and falls back to the generic URL parsing only when none is found.
 */
package com.raldevik.nanoagent.jdbc.utils.parser;

import java.util.Map;

public class PropertyJdbcUrlParser extends JdbcUrlParserGeneric  {

	@Override
	public void parse(String jdbcUrl, String property, Map props) {
        // property is required even when props is null.
        if (property == null) {
            throw new IllegalArgumentException("Invalid null value of property");
        }
    	if (props != null) {
            databaseName = (String)props.get(property.toUpperCase());
            if (databaseName == null) {
            	databaseName = (String)props.get(property);
            }
            databaseName = truncateDBName(databaseName);
        }
        if (databaseName == null) {
        	super.parse(jdbcUrl, property, props);
        }
    }

    @Override
    public String getDatabaseName() {
        return databaseName;
    }

}
