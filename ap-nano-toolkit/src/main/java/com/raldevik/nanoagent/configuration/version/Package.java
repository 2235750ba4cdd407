/*
 * Holds this package's name and one shared text manager, fetched once when the class loads.
 */
package com.raldevik.nanoagent.configuration.version;

import com.raldevik.util.text.TextManager;

public final class Package {
    public static final String NAME = "com.raldevik.nanoagent.configuration.version";
    public static final TextManager text = TextManager.getTextManager(NAME, "Text", null, Package.class);

    /**
     * Private, so no instances exist.
     */
    private Package() {
    }
}
