// Stand-in for the maker's configuration value names: the logAccess value for direct access.
package com.raldevik.util.nanoagent;

public final class CDOEnum {
    private CDOEnum() {
    }

    public static final String DIRECT_ACCESS = "DIRECT_ACCESS";
}
