// Stand-in for the maker's logger provider contract: finds or creates the logger of a name.
package com.raldevik.util.tracelogging;

import java.util.logging.Logger;

public interface APLoggerProvider {
    Logger findCreateLogger(String name);
}
