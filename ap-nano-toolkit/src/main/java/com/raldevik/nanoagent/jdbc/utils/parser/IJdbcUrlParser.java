package com.raldevik.nanoagent.jdbc.utils.parser;

import java.text.ParseException;
import java.util.Map;

/**
 * getDatabaseName returns the name stored by the latest parse call, or null if parse has not run
 * yet.
 */
public interface IJdbcUrlParser {

    /**
     * This method parses the full JDBC URL and obtains the database name. If
     * the database name is <b>null</b>, then it should be derived in the best
     * possible way from the JDBC URL.
     *
     * @param jdbcUrl   JDBC URL
     * @param property  specific JDBC URL property
     * @param props     JDBC connection properties
     * @exception ParseException when it is failed to parse
     */
    void parse(String jdbcUrl, String property, Map props) throws ParseException;

    /**
     * Gets the database name.
     *
     * @return database name
     */
    String getDatabaseName();

}
