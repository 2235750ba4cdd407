package com.raldevik.nanoagent.jdbc.utils.parser;

/**
 * This class is to be inherited by all IJdbcUrlParser implementations. The
 * intention is to group common methods that are imported and reused.
 *
 */
public abstract class ParserUtility {

	/**
	 * The field is mutable, so changing it alters the cap for every parser that uses the
	 * one-argument methods.
	 */
	public static int DEFAULT_DB_NAME_MAX_LENGTH = 100;

    /**
     * Normalizes database URL. Everything from the first ';' on is dropped and
     * every character that is not a letter or digit is replaced by an
     * underscore '_'.
     *
     * @param url
     *            database URL
     * @return normalized database URL
     */
    public static String normalizeJdbcUrl(String url) {
        return normalizeJdbcUrl(url, DEFAULT_DB_NAME_MAX_LENGTH);
    }

    /**
     * url must not be null, and truncateAfter below 1 makes truncation throw.
     */
    public static String normalizeJdbcUrl(String url, int truncateAfter) {
        String urlWithoutProps = url;
        int indexSemicolon = url.indexOf(";");
        if (indexSemicolon != -1) {
            urlWithoutProps = url.substring(0, indexSemicolon);
        }
        StringBuffer retval = new StringBuffer();
        for (int i = 0; i < urlWithoutProps.length(); i++) {
            char ch = urlWithoutProps.charAt(i);
            if (Character.isLetterOrDigit(ch)) {
                retval.append(urlWithoutProps.charAt(i));
            } else {
                retval.append('_');
            }
        }

        return truncateDBName(retval.toString(), truncateAfter);
    }

    /**
     * Truncate DB name if its length is at least truncateAfter chars
     *
     * @param dbName
     *            - DB name to truncate
     * @param truncateAfter
     *            - length to truncate after
     * @return truncated db name
     */
    public static String truncateDBName(String dbName, int truncateAfter) {
        // A null name is returned as null.
        if (dbName == null || dbName.length() < truncateAfter) {
            return dbName;
        } else {
            // Keeps truncateAfter - 1 characters, so with the default of 100 a name of 150
            // characters becomes 99.
            return dbName.substring(0, truncateAfter - 1);
        }
    }

    /**
     * Truncate DB name if its length is at least the default truncate after
     * length
     *
     * @param dbName
     *            - DB name to truncate
     * @return truncated db name
     */
    public static String truncateDBName(String dbName) {
        return truncateDBName(dbName, DEFAULT_DB_NAME_MAX_LENGTH);
    }
}
