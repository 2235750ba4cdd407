// Stand-in for the maker's build identity: the build named in RaldeVikBuild.properties beside this class.
package com.raldevik.util;

import java.io.InputStream;
import java.util.Properties;

public final class RaldeVikBuild {
    private RaldeVikBuild() {
    }

    private static final Properties build = new Properties();
    static {
        try (InputStream is = RaldeVikBuild.class.getResourceAsStream("RaldeVikBuild.properties")) {
            if (is != null)
                build.load(is);
        } catch (java.io.IOException e) {
            // the build then reads as unknown
        }
    }

    public static String getBuildString() {
        return build.getProperty("build", "unknown");
    }

    /** The build with the Java runtime it runs on. */
    public static String getFullBuildString() {
        return "Build " + getBuildString() + " on Java " + System.getProperty("java.version")
                + " (" + System.getProperty("java.vendor") + ")";
    }
}
