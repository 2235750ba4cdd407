/*
 * Holds the package name and the two shared text managers, for error and alert messages, that
 * classes here read their texts from.
 */
package com.raldevik.nanoagent;

import com.raldevik.util.text.TextManager;

public final class Package
{
    private Package()
    {
    }

    public static final String       NAME      = "com.raldevik.nanoagent";
    public static final TextManager  errors    = TextManager.getTextManager(NAME, "Error", null, Package.class);
    public static final TextManager  alerts    = TextManager.getTextManager(NAME, "Alert", null, Package.class);
}
