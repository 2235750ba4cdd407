package com.raldevik.nanoagent.appenders;

/**
 * Helper class to resolve some differences between the .NET and Java platform.
 *
 */
public final class PlatformHelper {

	private static boolean _apDoNotTranslate;

    private PlatformHelper() { }

   	/**
	 * Generates semi-unique prefix for this instance. Concatenation of this and incremental serial
	 * should make a unique id.
	 */
	public static String getUniqueID(Object ob) {
		// With no '@', or '@' as the first character, the whole toString is kept, followed by "_".
		String prefix = ob.toString();
		// keep only the part after '@' (Class@ID gives ID)
		int idx = prefix.indexOf('@');
		if (idx > 0) {
			prefix = prefix.substring(idx+1);
		}
		return prefix + "_";
	}
    
}
