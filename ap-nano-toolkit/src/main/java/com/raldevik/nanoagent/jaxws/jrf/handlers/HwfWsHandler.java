/*
 * Runs as a JRF handler but re-initializes its endpoint genre to ORA_SOA_WS, keeping the
 * web-service service genre.
 */
package com.raldevik.nanoagent.jaxws.jrf.handlers;

import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.nanoagent.ServiceGenre;

public class HwfWsHandler extends JrfHandler
{
    public HwfWsHandler() throws IllegalStateException {
        super();
        init(EndpointGenre.ORA_SOA_WS, ServiceGenre.WEB_SERVICE);
    }
}
