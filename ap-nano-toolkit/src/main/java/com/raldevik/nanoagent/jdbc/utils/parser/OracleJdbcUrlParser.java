package com.raldevik.nanoagent.jdbc.utils.parser;

import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.util.nanoagent.EndpointGenre;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class OracleJdbcUrlParser extends ParserUtility implements IJdbcUrlParser {

    private String databaseName;

    private static final Logger log = Trace.getLogger(Trace.FunctionalArea.HANDLER, EndpointGenre.JDBC.getShortGenreId());

    public static final String URL_IDENT_PREFIX_1 = "jdbc:oracle:thin";
    public static final String URL_IDENT_PREFIX_2 = "jdbc:oracle:oci";

    public void parse(String jdbcUrl, String property, Map props) {
        this.databaseName = resolveDBName(jdbcUrl);
        databaseName = truncateDBName(databaseName);
    }

    private static String resolveDBName(String jdbcUrl) {
        String databasename = normalizeJdbcUrl(jdbcUrl);
        try {
            // The last '/' segment is kept: jdbc:oracle:thin:scott/tiger@host:1521:ORCL leaves
            // "tiger@host:1521:ORCL".
            int idx = jdbcUrl.indexOf("/");
            String str = jdbcUrl;
            while (idx != -1) {
                str = str.substring(idx + 1);
                idx = str.indexOf("/");
                if (idx == -1) {
                    databasename = str;
                }
            }
            // After the '@', the text following the last ':' is used, so the example above gives
            // "ORCL".
            idx = str.indexOf("@");
            while (idx != -1) {
                str = str.substring(idx + 1);
                idx = str.indexOf(":");
                if (idx == -1) {
                    databasename = str;
                }
            }
            // A leading '(' marks a connect descriptor, and the service name or SID is pulled out
            // of it.
            if (databasename != null && databasename.trim().startsWith("(")) {
                databasename = obtainOracleRACDBName(databasename);
            }
        } catch (Throwable e) {
            /*Failed to obtain the database name. Keep what was found so far*/
            if (log.isLoggable(Level.FINEST)) {
                log.log(Level.FINEST, "Failed to obtain the databaseName from databaseUrl:" + jdbcUrl, e);
            }
        }
        return databasename;
    }

    /**
     * Obtain DB information for RAC service. The databaseUrl looks like (as understood):
     *   jdbc:oracle:thin:@(DESCRIPTION =
     * (ADDRESS = (PROTOCOL = TCP)(HOST = xxx72.xxx)(PORT = 1521))
     * (ADDRESS = (PROTOCOL = TCP)(HOST = xxx73.xxx)(PORT = 1521))
     * (CONNECT_DATA = (SERVICE_NAME = xxx.xxx.com) (FAILOVER_MODE = (TYPE = SELECT)(METHOD = BASIC)(RETRIES = 180)(DELAY = 5))))+
     *
     * @param name database URL part describing the RAC service
     * @return service name or SID, or the given name if none is found
     */
    private static String obtainOracleRACDBName(String name) {
        try {
            // The greedy ".*" picks the last SERVICE_NAME or SID after CONNECT_DATA, and DOTALL
            // lets descriptors span several lines.
            Pattern pattern = Pattern.compile(".*CONNECT_DATA.*(SERVICE_NAME|SID).*?=(.*?)\\).*", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(name);
            if (matcher.matches()) {
                int groupCount = matcher.groupCount();
                // group(1) is the SERVICE_NAME/SID key, group(2) its value
                if (groupCount == 2) {
                    String serviceName = matcher.group(2);
                    // The value runs from '=' to the first ')' and is trimmed: "(SERVICE_NAME =
                    // sales)" gives "sales".
                    name = serviceName != null ? serviceName.trim() : name;
                }
            }
        } catch (Exception e) {
            // On failure the given name is returned unchanged.
            log.log(Level.WARNING, "Failed to obtain the service name from databaseUrl:" + name, e);
        }

        return name;
    }

    public String getDatabaseName() {
        return databaseName;
    }

}
