package com.raldevik.nanoagent.preprocessors;

import com.raldevik.nanoagent.messaging.configuration.Flow;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.text.TextManager;
import com.raldevik.util.tracelogging.APLogManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Decides from the context's class name whether processing continues. It checks exact names first,
 * then ant-style patterns, for EJB, JAVA and RMI endpoints only.
 */
public class IncludeExcludePreprocessor implements IMessagePreprocessor {
	private static boolean _apDoNotTranslate;
    
	protected  String[]  inclNameList;
	protected  String[]  exclNameList;
	protected  Pattern[] inclPatternList;
	protected  Pattern[] exclPatternList;

	protected static final int MODE_EXCLUDE_INCLUDE = 0;
	protected static final int MODE_EXCLUDE_ONLY    = 1;
	protected static final int MODE_INCLUDE_ONLY    = 2;

	protected int mode;

	protected static Logger log = APLogManager.getLogger(IncludeExcludePreprocessor.class.getName());
    protected static final TextManager errors =  com.raldevik.nanoagent.Package.errors; 

    private final static List SUPPORTED_GENRES = new ArrayList();
    static {
        SUPPORTED_GENRES.add(EndpointGenre.EJB);
        SUPPORTED_GENRES.add(EndpointGenre.JAVA);
        SUPPORTED_GENRES.add(EndpointGenre.RMI);
    }

    public IncludeExcludePreprocessor(String[] inclNameList,
    		                          String[] exclNameList,
    		                          String[] inclPatternList,
    		                          String[] exclPatternList) {
    	// Name arrays may be null, since contains() treats null as empty. The pattern arrays must
    	// be non-null because their length is read.
    	this.inclNameList = inclNameList;
    	this.exclNameList = exclNameList;

        /* add exclude pattern list */
    	List patternList = new ArrayList();
    	// Each entry may hold several comma-separated patterns. Null or blank entries add nothing.
    	for (int i = 0; i < exclPatternList.length; i++) {
    		List converted = convertToJavaRegex(exclPatternList[i]);
    		if (converted != null) {
        		patternList.addAll(converted);
    		}
    	}

    	this.exclPatternList = new Pattern[patternList.size()];
    	int count=0;
    	for (Iterator iterator = patternList.iterator(); iterator.hasNext();) {
	    	String patternString = (String) iterator.next();
	    	this.exclPatternList[count] = Pattern.compile(patternString);
	    	count++;
    	}

        /*convert inclusive pattern list to java regex and store it*/
    	patternList = new ArrayList();
    	for (int i = 0; i < inclPatternList.length; i++) {
    		List converted = convertToJavaRegex(inclPatternList[i]);
    		if (converted != null) {
        		patternList.addAll(converted);
    		}
    	}

    	this.inclPatternList = new Pattern[patternList.size()];
    	count=0;
    	for (Iterator iterator = patternList.iterator(); iterator.hasNext();) {
            String patternString = (String) iterator.next();
            this.inclPatternList[count] = Pattern.compile(patternString);
            count++;
        }

    	// With no exclude names or patterns the mode is include-only. In that mode, empty include
    	// lists reject every class.
    	if ((this.exclNameList != null && this.exclNameList.length != 0)
    			|| (this.exclPatternList != null && this.exclPatternList.length != 0)) {
    		if ((this.inclNameList != null && this.inclNameList.length != 0)
        			|| (this.inclPatternList != null && this.inclPatternList.length != 0)) {
    			mode = MODE_EXCLUDE_INCLUDE;
    		} else {
    			mode = MODE_EXCLUDE_ONLY;
    		}
    	} else {
    		mode = MODE_INCLUDE_ONLY;
    	}
    }

    /**
     * Allows this preprocessor to indicate if it supports an endpoint type
     * Note: This implementation does NOT support REST endpoints
     *
     * @param endpointGenre
     * @return true if this preprocessor supports endpointGenre
     */
    public boolean supports(EndpointGenre endpointGenre) {
        return  SUPPORTED_GENRES.contains(endpointGenre);
    }


    /**
     * Checks the class name of the context against the include and exclude
     * name lists and patterns.
     *
     * @param context
     * @return true if the class should be processed
     */
    public boolean preprocess(PreprocessorContext context, Flow flow) {
        String className = context.getClazz().getName();
        if (className == null) {
            return true;
        }
        // Turns slash-separated internal names into dotted names before matching.
        className = className.replace('/', '.');
        if (mode == MODE_EXCLUDE_INCLUDE) {
        	//if both include and exclude lists are specified
        	return matchExcludeInclude(className);
        } else if (mode == MODE_EXCLUDE_ONLY) {
        	//if only exclude list is specified
        	return matchExcludeOnly(className);
        } else if (mode == MODE_INCLUDE_ONLY) {
        	//if only include list is specified
        	return matchIncludeOnly(className);
        }
        return true;
    }

    /**
     * Precedence is exact exclude, then exact include, then exclude pattern, then include pattern.
     * An exact include name therefore overrides an exclude pattern.
     */
    protected boolean matchExcludeInclude(String className) {
        //check for existence of class in ExclNameList
        if (contains(exclNameList, className)) {
		    return false;
	    }
        //check for existence of class in InclNameList
        if (contains(inclNameList, className)) {
	    	return true;
	    }
        //check for matching of className with pattern inside NegPatterns
        if (matchPattern(exclPatternList, className)) {
        	return false;
        }
        //check for matching of className with pattern inside PosPatterns
        return matchPattern(inclPatternList, className);
    }


    /**
     * Everything not explicitly excluded passes.
     */
    protected boolean matchExcludeOnly(String className) {
        //check for existence of class in ExclNameList
        if (contains(exclNameList, className)) {
		    return false;
	    }
	    //check for matching of className with pattern inside ExclPatterns
        return !matchPattern(exclPatternList, className);
    }


    protected boolean matchIncludeOnly(String className) {
        //check for existence of class in InclNameList
        if (contains(inclNameList, className)) {
	    	return true;
	    }
        //check for matching of className with pattern inside InclPatterns
        return matchPattern(inclPatternList, className);
    }


    /**
     * @param patternList -patterns with which className to be matched
     * @param className the name to be compared
     * @return - returns true if className matches with any element of pattern array.
     */
    protected boolean matchPattern(Pattern[] patternList, String className) {
    	// Null entries are skipped. matches() needs the whole class name to match, not a
    	// substring.
    	if ((patternList == null) || (patternList.length == 0)) {
    		return false;
    	}
    	for (int i = 0; i < patternList.length; i++) {
    		if (patternList[i] == null) {
    			continue;
    		}
    		Matcher mch = patternList[i].matcher(className);
    		if (mch.matches()) {
    			return true;
    		}
    	}
    	return false;
    }


    public static boolean contains(String[] strList, String str) {
    	if ((strList == null) || (strList.length == 0)) {
    		return false;
    	}
    	// A null or empty name never matches, even if the list contains an empty string.
    	if ((str == null) || (str.length() == 0)) {
    		return false;
    	}
    	for (int i=0; i<strList.length; i++) {
            if (str.equals(strList[i])) {
    		    return  true;
    	    }
    	}
    	return false;
    }


    /**
     * Returns null for null or blank input, otherwise one regex per comma-separated pattern.
     * Whitespace around commas is dropped. For example "a.*, b.**" gives two entries.
     */
    public static List convertToJavaRegex(String antTypePattern) {
        /*if argument is null or empty or spaces then return */
    	if ((antTypePattern == null) ||
    		(antTypePattern.length() == 0) ||
    		(antTypePattern.trim().length() == 0)) {
    		return null;
     	} else {
            antTypePattern = antTypePattern.trim();
        }
        /*split the string on basis of comma*/
    	String[] antPatterns = antTypePattern.split("(\\s)*,(\\s)*");
    	ArrayList selectedPatterns = new ArrayList();
    	for (int i = 0; i < antPatterns.length; i++) {
    	    /*skip the empty patterns*/
		    if (antPatterns[i].length() == 0) {
        		continue;
		    }
		    selectedPatterns.add( convertToJavaRegexInternal(antPatterns[i]) );
		}
        return  selectedPatterns;
    }

    /**
     * Regex metacharacters are escaped. A single * matches one name segment without dots. "**."
     * matches an optional dotted prefix. For example "com.x.*" becomes "com\.x\.(\w)*$", matching
     * com.x.Foo but not com.x.y.Foo.
     */
    private static String convertToJavaRegexInternal(String antTypePattern) {
    	StringBuffer sBuff = new StringBuffer();
    	for (int i = 0; i < antTypePattern.length(); i++) {
    		char ch = antTypePattern.charAt(i);
			switch (ch) {
			case '\\':
			case '.':
			case '[':
			case '?':
			case '+':
			case '{':
			case ']':
			case '(':
			case ')':
			case '}':
			case '$':
				sBuff.append("\\").append(ch);
				break;
			case '*':
				if (i == (antTypePattern.length() - 1)) {
					//if it is the last character
					sBuff.append("(\\w)*$");
					break;
				}
				// Reading i + 1 is within bounds because a trailing * was handled above.
				if (antTypePattern.charAt(i + 1) == '*') {
					//if it is a double *
					if (i + 2 < antTypePattern.length() && antTypePattern.charAt(i + 2) == '.') {
						sBuff.append("((\\S?)*\\.|)");
						// Together with the loop increment, this skips the second * and the dot.
						i += 2;
					} else {
						sBuff.append("(\\S?)*");
						i++;
					}
				} else {
					//if it is a single *
					sBuff.append("(\\w)*");
				}
				break;
			default:
				sBuff.append(ch);
			}
    	}
		return sBuff.toString();
    }

    /**
     * Returns true if this preprocessor should be last in the list of any IMessagePreprocessor chain, false otherwise.
     *
     * @return true if this preprocessor should be last in the list of any IMessagePreprocessor chain, false otherwise.
     */
    public boolean shouldBeLastInChain() {
        return false;
    }
}
