// Stand-in for the maker's log levels: the levels of java.util.logging, parsed by name or number.
package com.raldevik.util.tracelogging;

import java.util.logging.Level;

public class APLevel extends Level {
    protected APLevel(String name, int value) {
        super(name, value);
    }
}
