package com.raldevik.nanoagent.bootstrap;

import java.io.File;
import java.io.FileFilter;

/**
 * A FileFilter for reading all the jar files from the observer
 * lib directory.
 */
class JarFileFilter implements FileFilter {

	public boolean accept(File pathname) {
		// A case-sensitive suffix test that also accepts directories; getURLs keeps only plain
		// files.
		return pathname.getName().endsWith(".jar");
	}

}
