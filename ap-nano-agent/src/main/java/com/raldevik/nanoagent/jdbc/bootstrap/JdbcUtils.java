package com.raldevik.nanoagent.jdbc.bootstrap;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.logging.Level;

public abstract class JdbcUtils implements JdbcCommonInfo
{
    /**
     * Builds a dummy URL from the catalog name when the driver's catalog term is "database" and
     * its URL has no "db2". For catalog "sales" that gives "jdbc:raldevik:dummy:sales".
     * Otherwise the driver URL is used. SQLException propagates; any other failure is logged at
     * FINE and returns null.
     */
    public static String getUrl(Connection proxy) throws SQLException{
        String url = null;
        try {
            DatabaseMetaData dbmd = proxy.getMetaData();
            String jdbcUrl = dbmd.getURL();
            String catalogTerm = dbmd.getCatalogTerm();
            // when the catalog term is "database" (except for DB2), build the url from the catalog name
            if ("database".equalsIgnoreCase(catalogTerm) &&
                    (jdbcUrl == null || jdbcUrl.toLowerCase().indexOf("db2") < 0)) {
                String catalogName = proxy.getCatalog();
                if (catalogName != null && !catalogName.trim().equals("")) {
                    url = RALDEVIK_DUMMY_JDBC_URL_PREFIX + catalogName;
                }
            }
            if(null == url){ url = jdbcUrl;}
        }catch(SQLException e){
            throw e;
        }catch(Throwable th){
            HANDLER.logThrowable(LOGGER, Level.FINE,
                    "Get database connection string failed.", th);
        }
        return url;
    }
}
