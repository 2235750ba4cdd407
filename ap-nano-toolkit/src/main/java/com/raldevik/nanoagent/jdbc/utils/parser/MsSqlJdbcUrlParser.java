/*
 * Resolves a SQL Server database name by precedence: a named instance whose terminator is the
 * final character, then a databasename= URL attribute, then the instance name, then the connection
 * property, and finally the normalized URL. Exceptions during parsing are swallowed, so the
 * normalized-URL fallback still applies.
 */
package com.raldevik.nanoagent.jdbc.utils.parser;

import java.util.Map;

public final class MsSqlJdbcUrlParser extends ParserUtility implements IJdbcUrlParser {

    private String databaseName;

    public static final String URL_IDENT_PREFIX_1 = "jdbc:datadirect:sqlserver:";
    public static final String URL_IDENT_PREFIX_2 = "jdbc:microsoft:sqlserver:";
    public static final String URL_IDENT_PREFIX_3 = "jdbc:ibm:sqlserver:";

    public void parse(String jdbcUrl, String property, Map props) {
        this.databaseName = resolveDBName(jdbcUrl, property, props);
        databaseName = truncateDBName(databaseName);
    }

    private static String resolveDBName(String jdbcUrl, String property, Map props) {
        String databasename = null;
        String databaseInstanceName = null;

        try {
            int idx = jdbcUrl.indexOf("//");
            if (idx != -1) {
                String str = jdbcUrl.substring(idx + 2);
                // A backslash after the host marks a named instance; with no backslash idx is -1,
                // and indexOf treats that start as 0.
                idx = str.indexOf("\\");
                int idx_end = str.indexOf(';', idx);
                if (idx > 0) {
                    idx_end = idx_end == -1 ? str.length() : idx_end;
                    int idx_colon = str.indexOf(':', idx);
                    // The instance name ends at the first ':' (port) or ';' after the backslash,
                    // whichever comes first, else at the end of the string.
                    idx_end = ((idx_colon != -1) && (idx_colon < idx_end)) ? idx_colon : idx_end;
                    databaseInstanceName = str.substring(idx + 1, idx_end);
                    // The instance is used at once only when its terminator is the last character,
                    // e.g. //host\inst; but not //host\inst.
                    if (idx_end == -1 || idx_end == str.length() - 1) {
                        databasename = databaseInstanceName;
                    }
                }
            }

            if (databasename == null) {
                String str = jdbcUrl;
                //In case: jdbc:weblogic:mssqlserver4:<instance>;DatabaseName=??;user=my_user;password=my_password
                idx = str.indexOf(";");

                while (idx != -1) {
                    idx = str.indexOf(";");

                    if (idx >= 0) {
                        str = str.substring(idx + 1);

                        if ((str.length() > 12) && "databasename".equalsIgnoreCase(str.substring(0, 12))) {
                            //remove the database Name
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

                if (databasename == null) {
                    databasename = databaseInstanceName;
                }

                // Connection properties are tried with the upper-cased key first, then the key as
                // given; a null property simply skips this step.
                if (databasename == null && props != null && property != null) {
                    Object nameObj = props.get(property.toUpperCase());
                    if (nameObj == null) {
                        nameObj = props.get(property);
                    }
                    if (nameObj != null) {
                        databasename = nameObj.toString();
                    }
                }
            }
        } catch (Throwable e) {
            //ignorable
        }

        // This sits outside the try, so an exception or a fruitless search still ends with the
        // normalized URL.
        if (databasename == null) {
            databasename = normalizeJdbcUrl(jdbcUrl);
        }
        return databasename;
    }

    public String getDatabaseName() {
        return databaseName;
    }

}
