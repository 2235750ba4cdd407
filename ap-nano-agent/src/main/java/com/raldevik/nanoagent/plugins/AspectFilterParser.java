package com.raldevik.nanoagent.plugins;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * This class will be responsible for parsing the filter file and
 * adding entries to list of strings and providing them to the filter
 * which will check if they are allowed via classnames.
 */
public class AspectFilterParser {

	/**
	 * Base filter file name. It is looked up under AP_NANO_HOME/config or the
	 * AP_NANO_CLASS_FILTERS property, then on the classpath root, then next to this class.
	 */
	private static final String ASPECT_FILTER_FILE = "Aspect.filters";
	/**
	 * Optional overlay file. It is only looked for under AP_NANO_HOME/config, never through the
	 * AP_NANO_CLASS_FILTERS property.
	 */
	private static final String CUSTOM_ASPECT_FILTER_FILE = "CustomAspect.filters";
    static final String AP_NANO_CLASS_FILTERS = "AP_NANO_CLASS_FILTERS";
	private Set excludeList = new HashSet(100); 
	private Set includeList = new HashSet(100);
    private Set includeOnlyList = new HashSet(10);
	/**
	 * Prefixes that isAllowed accepts before any filter file entry is consulted, so no EXCLUDE or
	 * INCLUDE_ONLY section can turn them off.
	 */
	static final Set MUST_INCLUDES = new HashSet(5);
    String filterUrl = null;
    String customFilterUrl = null;
	
    static {
    	MUST_INCLUDES.add("com/ibm/mq/MQException");
    }
    
	public AspectFilterParser() throws IOException {
        // Lookup order is AP_NANO_CLASS_FILTERS (URL or file path), else AP_NANO_HOME/config, then
        // "/Aspect.filters" on the classpath root, then the name relative to this package.
        URL url = getURLFromSystemProperty(ASPECT_FILTER_FILE, false);
        if (url == null) {
            url = this.getClass().getResource("/"+ASPECT_FILTER_FILE);
        }
        if (url == null) {
            url = this.getClass().getResource(ASPECT_FILTER_FILE);
            if (url == null) {
                throw new IOException("Aspect Filter File com/raldevik/nanoagent/plugins/"+ASPECT_FILTER_FILE+" not found");
            }
        }
        filterUrl = url.toExternalForm();
        InputStream is = url.openStream();
		parse(is);
        URL urlCustom = getURLFromSystemProperty(CUSTOM_ASPECT_FILTER_FILE, true);
        if (urlCustom != null) {
            customFilterUrl = urlCustom.toExternalForm();
            // The custom file is parsed after the base file into the same sets, so it can only add
            // entries, never remove base ones.
            parse(urlCustom.openStream());
        }
	}

    private URL getURLFromSystemProperty(String resourceName, boolean localOnly) {
        URL url = null;
        String urlStr = System.getProperty(AP_NANO_CLASS_FILTERS);
        // With localOnly set, or with no property, the property is skipped and only
        // AP_NANO_HOME/config/<resourceName> is tried. A property value that is neither a URL nor
        // an existing file yields null, and the caller falls back to the classpath.
        if(urlStr != null && !localOnly) { 
            try {
                url = new URL(urlStr);
            } catch (MalformedURLException e) {
                File file = new File(urlStr);
                if(file.exists()) {
                    try {
                        url = file.toURL();
                    } catch (MalformedURLException e1) {
                        //ignore both
                    }
                }
                if(url == null) {
                    System.err.println("The " + AP_NANO_CLASS_FILTERS + " property supplied is not a valid URL or a File:" + urlStr);
                }
            }
        } else {
            final String apNanoHome = System.getProperty("AP_NANO_HOME");
            if(apNanoHome != null) {
                File file = new File(apNanoHome + "/config/" + resourceName);
                if(file.exists()) {
                    try {
                        url = file.toURL();
                    } catch (MalformedURLException e1) {
                        //ignore both
                    }
                }
            }
        }
        return url;
    }

	/**
	 * Parses the input stream from filter file.
	 *
	 */
	protected void parse(InputStream is) throws IOException {
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		try {

		boolean areExcludeEntries = false;
		boolean areIncludeEntries = false;
        boolean areIncludeOnlyEntries = false;

		String val;

		// Section headers switch which set receives the following lines. Lines before the first
		// header go nowhere. Headers must match exactly after trimming, so "include" is treated as
		// an ordinary line.
		while((val = br.readLine()) != null) {
			val = val.trim();
			if(val.startsWith("#") || val.length() == 0) continue;

            if (val.equals("INCLUDE_ONLY")) { 
                areIncludeOnlyEntries = true;
                areExcludeEntries = false;
                areIncludeEntries = false;
                continue;
            }

			if(val.equals("EXCLUDE")) { 
				areExcludeEntries = true; 
				areIncludeEntries = false;
                areIncludeOnlyEntries = false;
				continue;
			}

			if(val.equals("INCLUDE")) { 
				areExcludeEntries = false;
                areIncludeOnlyEntries = false;
				areIncludeEntries = true;
				continue;
			}

			// Everything after an EOF line is ignored, even further sections.
			if(val.equals("EOF")) break;

            if(areIncludeOnlyEntries) {
                includeOnlyList.add(val);
                // Each entry is stored both as written and in slash form, so "com.foo.Bar" matches
                // both "com.foo.Bar" and "com/foo/Bar". Repeats collapse because these are sets.
                includeOnlyList.add(format(val));
            }
			else if(areExcludeEntries) {
				excludeList.add(val);
				excludeList.add(format(val));
			} else if(areIncludeEntries) {
				includeList.add(val);
				includeList.add(format(val));
			}

		}

		} finally {
			br.close();
			is.close();
		}
    }

    /**
     * Overall class should be allowed or not
     * Checks for includes first
     * Then for other exclude & includes
     * 
     * @return if this class name is allowed. If true the class name may be added to instrument 
     */
	public boolean isAllowed(String className) {
		if (inMustIncludes(className)) {
			return true;
		}
        // A single INCLUDE_ONLY entry makes EXCLUDE and INCLUDE irrelevant. Only classes that are
        // listed in INCLUDE_ONLY, or are must-includes, pass.
        if (includeOnlyList.size() > 0)
            return checkForIncludesOnly(className); 
        return checkForExcludesAndIncludes(className);  
	}

    /**
     * @return if this class name is allowed. If true the class name may be added to instrument 
     */
	private boolean checkForExcludesAndIncludes(String className) {
		// First check if "className" is in any of the exclude list.  
		// If yes, it is not allowed.  
		// Otherwise, check if "className" is in any of the include list.  
		// If yes, it is allowed. Otherwise, it is not allowed.
		boolean isAllowed = true;
		Iterator iterator = excludeList.iterator();
		while (iterator.hasNext()) {
			String s = (String)iterator.next();
			// Matching is by plain prefix, so "com/foo" also matches "com/foobar/X".
			if (className.startsWith(s)) {
				isAllowed = false;
				break;
			}
		}
		if (!isAllowed) {
			// INCLUDE entries are only consulted for excluded names and act as exceptions. With
			// EXCLUDE com/foo and INCLUDE com/foo/api: com/foo/api/X passes, com/foo/impl/Y fails,
			// and org/bar/Z passes because it matches nothing.
			iterator = includeList.iterator();
			while (iterator.hasNext()) {
				String s = (String)iterator.next();
				if (className.startsWith(s)) {
					isAllowed = true;
					break;
				}
			}
		} 
		return isAllowed;
	}
	
    /**
     * @return if this class name is allowed. If true the class name may be added to instrument 
     */
    private boolean checkForIncludesOnly(String className) {
        boolean isAllowed = false;
        Iterator iterator = includeOnlyList.iterator();
        while (iterator.hasNext()) {
            String s = (String)iterator.next();
            if (className.startsWith(s)) {
                isAllowed = true;
                break;
            }
        }
        return isAllowed;
    }

	/**
	 * @return true if this class is listed to be included always
	 */
	private boolean inMustIncludes(String className) {
	    if(MUST_INCLUDES.size() > 0) {
	        Iterator iterator = MUST_INCLUDES.iterator();
	        while (iterator.hasNext()) {
	            String s = (String)iterator.next();
	            if (className.startsWith(s)) {
	                return true;
	            }
	        }
	    }
        return false;
    }

	/**
	 * Format package format conversion.
	 */
	private String format(String value) {
		// Only dots are converted. For example "com.ibm.mq" becomes "com/ibm/mq".
		value = value.replace('.', '/');
		return value;
    }

}
