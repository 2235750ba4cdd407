// Stand-in for the monitor protocol's observer status codes.
package com.raldevik.cpop.types;

public enum ObserverStatusCode {
	ALERT, LOSTMESSAGES, METRICS
}
