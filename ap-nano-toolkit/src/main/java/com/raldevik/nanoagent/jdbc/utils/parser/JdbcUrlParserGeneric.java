/*
 * Provides the default URL-based name resolution that several parsers extend: after '//', the text
 * following the host's first '/', or else a databasename= attribute among the ';' segments; any
 * other URL falls back to its normalized form. The result is kept in databaseName for
 * getDatabaseName and for subclasses.
 */
package com.raldevik.nanoagent.jdbc.utils.parser;

import java.util.Map;

public class JdbcUrlParserGeneric extends ParserUtility implements IJdbcUrlParser {

	protected String databaseName;

	public void parse(String jdbcUrl, String property, Map props) {
		this.databaseName = resolveDBName(jdbcUrl, property);
		databaseName = truncateDBName(databaseName);
	}

	private static String resolveDBName(String jdbcUrl, String property) {
		String databasename = normalizeJdbcUrl(jdbcUrl);
		try {
			// Without '//' the normalized URL is returned, which subclasses compare against to
			// detect that nothing was found.
			int idx = jdbcUrl.indexOf("//");

			if (idx != -1) {
				String str = jdbcUrl.substring(idx + 2);
				idx = str.indexOf("/");
				if (idx != -1) {
					//In case: jdbc:microsoft:sqlserver://myhost1:1433/myDB1
					//In case: jdbc:microsoft:sqlserver://myhost1:1433/myDB1;user=sa
					databasename = str.substring(idx + 1);
					int idx2 = str.indexOf(";");
					if (idx2 != -1) {
						databasename = str.substring(idx + 1, idx2);
					}
				} else {
					//In case: jdbc:microsoft:sqlserver://myhost2;databasename=myDB2[;user=sa]
					idx = str.indexOf(";");
					while (idx != -1) {
						idx = str.indexOf(";");
						if (idx >= 0) {
							str = str.substring(idx + 1);
							// Segments must be longer than 12 characters and start with
							// databasename in any case; when several match, the last one wins.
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
		return databasename;
	}

	public String getDatabaseName() {
		return databaseName;
	}
}
