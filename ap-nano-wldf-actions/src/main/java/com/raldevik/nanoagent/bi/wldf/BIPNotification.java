package com.raldevik.nanoagent.bi.wldf;

import java.util.Properties;

/**
 * Parameters match the intercepted calls once a leading DeliveryService has been removed.
 */
public interface BIPNotification {

    /* Sends an e-mail notification */
    boolean emailNotification(String n, String s, String n2, String v, String v2, char c);

    /* Sends an HTTP notification */
    boolean httpNotification(String n, String v, String v2, Properties p, char c);
}
