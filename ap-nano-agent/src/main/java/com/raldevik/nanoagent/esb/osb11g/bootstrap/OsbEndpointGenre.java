/*
 * Three endpoint kinds: proxy, business and split-join services.
 */
package com.raldevik.nanoagent.esb.osb11g.bootstrap;

public enum OsbEndpointGenre {
    OSB_PROXY,
    OSB_BUSINESS,
    OSB_SPLITJOIN
}
