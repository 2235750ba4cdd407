/*
 * Static factory that builds a summary configuration for an endpoint genre; only the JDBC genre is
 * handled.
 */
package com.raldevik.nanoagent.messaging.configuration.summary;

import com.raldevik.util.nanoagent.EndpointGenre;

import java.util.Map;

public final class SummaryConfigurationFactory {

    private SummaryConfigurationFactory() {
    }

    public static ISummaryConfiguration createConfiguration(String genreShortId, Map extensionProps){

        ISummaryConfiguration summaryConfiguration = null;

        // Any other genre id returns null, so callers must check for it.
        if (genreShortId.compareTo(EndpointGenre.JDBC.getShortGenreId()) == 0){
            summaryConfiguration = new JdbcSummaryConfiguration(extensionProps);
        }

        return summaryConfiguration;
    }
}
