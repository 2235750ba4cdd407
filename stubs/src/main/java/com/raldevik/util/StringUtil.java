// Stand-in for the maker's shared string helpers: empty tests, joins, splits, URL coding and text wrapping.
package com.raldevik.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public final class StringUtil {
    private StringUtil() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** The text "null" (as written by a join of a null value) reads back as null. */
    public static String assignNull(String s) {
        return "null".equals(s) ? null : s;
    }

    public static boolean compareStrings(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String makeString(List list, String separator) {
        StringBuilder sb = new StringBuilder();
        for (Iterator it = list.iterator(); it.hasNext();) {
            sb.append(it.next());
            if (it.hasNext())
                sb.append(separator);
        }
        return sb.toString();
    }

    /** Splits s at any of the delimiter characters; empty tokens are dropped. */
    public static String[] makeArray(String s, String delimiters) {
        List<String> tokens = new ArrayList<String>();
        for (StringTokenizer st = new StringTokenizer(s, delimiters); st.hasMoreTokens();)
            tokens.add(st.nextToken());
        return tokens.toArray(new String[tokens.size()]);
    }

    /**
     * Wraps text into lines of at most width characters, each line indented by indent * indentLevels
     * spaces. With keepLineBreaks the line breaks of the text start new lines (each written as
     * lineBreaks newlines); otherwise they count as spaces. A word longer than a line is not split.
     */
    public static String wrapText(String text, int width, int indent, int indentLevels,
                                  boolean keepLineBreaks, int lineBreaks) {
        if (isEmpty(text))
            return "";
        StringBuilder margin = new StringBuilder();
        for (int i = 0; i < indent * indentLevels; i++)
            margin.append(' ');
        String[] paragraphs = keepLineBreaks ? text.split("\r?\n", -1) : new String[] {text};
        StringBuilder out = new StringBuilder();
        for (int p = 0; p < paragraphs.length; p++) {
            if (p > 0)
                for (int i = 0; i < lineBreaks; i++)
                    out.append('\n');
            StringBuilder line = new StringBuilder(margin);
            for (StringTokenizer st = new StringTokenizer(paragraphs[p]); st.hasMoreTokens();) {
                String word = st.nextToken();
                if (line.length() > margin.length() && line.length() + 1 + word.length() > width) {
                    out.append(line).append('\n');
                    line.setLength(0);
                    line.append(margin);
                }
                if (line.length() > margin.length())
                    line.append(' ');
                line.append(word);
            }
            out.append(line);
        }
        return out.toString();
    }
}
