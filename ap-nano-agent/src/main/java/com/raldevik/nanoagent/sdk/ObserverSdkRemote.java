/*
 * Subtype of ObserverSdk that adds no methods of its own.
 */
package com.raldevik.nanoagent.sdk;

public interface ObserverSdkRemote extends ObserverSdk {

}
