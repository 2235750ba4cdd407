/*
 * Gathers the parts of a JAX-RS message (path, matrix and query parameters, headers, cookies, form
 * fields and a text body) into a string map and renders that map as a flat run of XML elements.
 * Subclasses implement collect() by calling the collect hooks that apply to their message kind.
 * buildMessageContent runs collect once, guarded by isCollected, then writes one escaped element
 * per map key, followed by an entity element that holds the body in a CDATA section. Values added
 * through addMultivaluedKey are joined with ';' onto any value already stored under that key. The
 * two needCollectEntity overloads decide whether a body is worth capturing, once by textual media
 * type and once by writer class.
 */
package com.raldevik.nanoagent.jaxrs.weblogic.wldf.messages;

import com.raldevik.nanoagent.jaxrs.weblogic.wldf.utils.JaxrsMessageContentBuilder;
import com.raldevik.nanoagent.jaxrs.weblogic.wldf.utils.WL12JaxrsUrlRegex;
import com.sun.jersey.api.uri.UriComponent;
import com.sun.jersey.core.impl.provider.entity.ByteArrayProvider;
import com.sun.jersey.core.impl.provider.entity.DataSourceProvider;
import com.sun.jersey.core.impl.provider.entity.FileProvider;
import com.sun.jersey.core.impl.provider.entity.InputStreamProvider;
import com.sun.jersey.core.impl.provider.entity.RenderedImageProvider;
import com.sun.jersey.core.impl.provider.entity.StreamingOutputProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyWriter;

public abstract class JaxrsMessageContentBuilderBase implements JaxrsMessageContentBuilder {

    protected Logger logger;
    protected final static String ENTITY_KEY = "entity";
    private static Set<String> mediaTypeFilter = new HashSet<String>();
    protected Map<String, String> contentMap;
    protected String rawUri;
    protected String templateUrlPath;
    protected String entityContent;
    protected boolean isCollected;
    protected boolean isRequestMessage;
    protected boolean isSubOperation;
    /**
     * The lazy `.*?` stops at the first `?>`, so a declaration such as `<?xml version="1.0"?>` is
     * removed without swallowing the markup that follows it.
     */
    private static Pattern xmlPattern = Pattern.compile("<\\?xml.*?\\?>");

    static {
        mediaTypeFilter.add("text");
        mediaTypeFilter.add("json");
        mediaTypeFilter.add("javascript");
        mediaTypeFilter.add("xml");
        mediaTypeFilter.add("message");
        mediaTypeFilter.add("html");
    }

    /**
     * Starts with an empty map, no body, request direction and no sub-operation; subclass
     * constructors overwrite the direction and sub-operation flags.
     */
    protected JaxrsMessageContentBuilderBase(String rawUriString, String templateUrlPathString, Logger handlerLogger) {
        rawUri = rawUriString;
        templateUrlPath = templateUrlPathString;
        contentMap = new HashMap<String, String>();
        isCollected = false;
        entityContent = null;
        isRequestMessage = true;
        isSubOperation = false;
        logger = handlerLogger;
    }

    @Override
    public void collectPathParam() {
        Map<String, String> parameters = buildPathParameter(rawUri, templateUrlPath);
        // A null result means the template produced no usable regex, so no path parameters are
        // added.
        if (parameters != null) { contentMap.putAll(parameters); }
    }

    /**
     * Returns source from start up to the first '?' or ';', whichever comes first; for example
     * "/a/b;x=1?y=2" with start 0 gives "/a/b".
     */
    protected String subtractString(String source, int start) {
        // Find the first index of ? or ;
        int questionMark = source.indexOf('?');
        int semicolonMark = source.indexOf(';');
        int indexOfMark;
        if (questionMark < 0) {
            indexOfMark = semicolonMark;
        } else if (semicolonMark < 0) {
            indexOfMark = questionMark;
        } else {
            indexOfMark =
                    Math.min(questionMark, semicolonMark);
        }

        String subString;

        // When there is no mark, or the mark sits at index 0, the whole rest of the string from
        // start is returned.
        if (indexOfMark > 0 && indexOfMark < source.length()) {
            subString = source.substring(start, indexOfMark);
        } else {
            subString = source.substring(start);
        }
        return subString;
    }

    protected Map<String, String> buildPathParameter(String rawUriString, String templateURLPath) {
        WL12JaxrsUrlRegex regex = WL12JaxrsUrlRegex.buildRegexFromTemplateURI(templateURLPath, logger);
        // An empty template, as used by the response builders, ends here with null.
        if (regex == null || regex.isEmpty()) {return null;}
        Map<String, String> parameters = new HashMap<String, String>();
        // The sub-operation flag is passed to the matcher, so it must be set before collection
        // runs.
        regex.match(rawUriString, parameters, isSubOperation);
        return parameters;
    }

    @Override
    public void collectQueryParam() {
        int index = this.rawUri.indexOf('?');
        // A URI with no '?' or with '?' as its last character has no query to decode.
        if (index == -1 || index == this.rawUri.length() - 1) { return; }
        String queryString = this.rawUri.substring(index + 1);
        // The true flag makes decodeQuery percent-decode names and values before they reach the
        // map.
        MultivaluedMap<String, String> queryParam = UriComponent.decodeQuery(queryString, true);
        addMultivaluedMap(queryParam);
    }

    /**
     * Appends the joined values after a ';', for example old "a" with values [b, c] gives "a;b;c";
     * an empty list or an empty join leaves the old value unchanged.
     */
    protected String appendValues(String oldValue, List<String> values) {
        if (values == null || values.size() == 0) { return oldValue; }
        String joinedString = joinList(values);
        if (joinedString == null || joinedString.isEmpty()) { return oldValue; }
        return oldValue + ";" + joinedString;
    }

    protected void addMultivaluedKey(String key, List<String> values) {
        if (contentMap.containsKey(key)) {
            String newValue = appendValues(contentMap.get(key), values);
            contentMap.put(key, newValue);
        } else {
            // A first occurrence stores the joined values, which is "" for an empty list.
            contentMap.put(key, joinList(values));
        }
    }

    protected void addMultivaluedMap(MultivaluedMap<String, String> queryParam) {
        for (String key : queryParam.keySet()) {
            addMultivaluedKey(key, queryParam.get(key));
        }
    }

    /**
     * Converts object-valued headers to strings per key; Cookie values (NewCookie included) are
     * stored under the cookie's own name rather than under the header key.
     */
    protected void addMultivaluedObjectMap(MultivaluedMap<String, Object> multivaluedMap) {
        List<String> params = new ArrayList<String>();
        for (String key : multivaluedMap.keySet()) {
            List<Object> values = multivaluedMap.get(key);
            // The one list is reused for every key, so it must be cleared before each key's values
            // are gathered.
            params.clear();
            for (Object value : values) {
                if (value instanceof String) {
                    params.add((String)value);
                } else if (value instanceof MediaType) {
                    params.add(value.toString());
                } else if (value instanceof Cookie) {
                    Cookie cookie = (Cookie)value;
                    contentMap.put(cookie.getName(), cookie.getValue());
                } else {
                    params.add(value.toString());
                }
            }
            // A key whose values were all cookies passes an empty list here, so it ends up mapped
            // to "" or keeps its earlier value.
            addMultivaluedKey(key, params);
        }
    }

    /**
     * Joins with ';' and no trailing separator, so [a, b, c] becomes "a;b;c" and an empty list
     * becomes "".
     */
    protected String joinList(List<String> values) {
        if (values.size() == 0) { return ""; }
        StringBuilder sb = new StringBuilder();
        sb.append(values.get(0));
        for (int i = 1; i < values.size(); i++) {
            sb.append(";");
            sb.append(values.get(i));
        }
        return sb.toString();
    }

    /**
     * A simpler query reader that does no decoding: it stops at a ';' found after the '?', so
     * "/r?a=1&b=2;m=3" yields a=1 and b=2.
     */
    protected void collectQueryParam(String rawUriString) {
        int questionMark = rawUriString.indexOf('?');
        if (questionMark < 0 || questionMark >= (rawUriString.length() - 1)) { return; }
        String queryParamString;
        int semicolonMark = rawUriString.indexOf(';');
        if (semicolonMark > questionMark) {
            queryParamString = rawUriString.substring(questionMark + 1, semicolonMark);
        } else {
            queryParamString = rawUriString.substring(questionMark + 1);
        }
        String[] keyValuePair = queryParamString.split("&");
        for (String string : keyValuePair) {
            addKeyValue(string);
        }
    }

    protected void addKeyValue(String string) {
        // Only exact name=value pairs are kept; "flag", "a=b=c" and "a=" (split drops the trailing
        // empty part) are ignored, and a repeated name overwrites the earlier value.
        String[] keyValue = string.split("=");
        if (keyValue.length != 2) { return; }
        contentMap.put(keyValue[0], keyValue[1]);
    }

    /**
     * Examples: text/plain matches on the main type, application/json on the subtype,
     * application/atom+xml through the "xml" substring, and image/png is rejected; a null type is
     * rejected.
     */
    protected boolean needCollectEntity(MediaType mediaType) {
        if (mediaType == null) { return false; }
        String mainType = mediaType.getType().toLowerCase();
        if (mediaTypeFilter.contains(mainType)) {
            return true;
        }
        if (mainType.compareTo("application") == 0) {
            String subType = mediaType.getSubtype().toLowerCase();
            if (mediaTypeFilter.contains(subType)) {
                return true;
            }
            for (String value : mediaTypeFilter) {
                if (subType.contains(value)) { return true; }
            }
        }
        return false;
    }

    /**
     * A null writer is rejected, as are Jersey's writers for byte arrays, files, raw streams, data
     * sources, streaming output and images, since their output is not text.
     */
    protected boolean needCollectEntity(MessageBodyWriter bw) {
        if (bw == null ||
                bw instanceof ByteArrayProvider ||
                bw instanceof FileProvider ||
                bw instanceof InputStreamProvider ||
                bw instanceof DataSourceProvider ||
                bw instanceof StreamingOutputProvider ||
                bw instanceof RenderedImageProvider) {
            return false;
        }
        return true;
    }

    @Override
    public void collectMatrixParam() {
        // decodeMatrix runs on each path segment before the query, so nothing is done when there is no ';'.
        if (this.rawUri.indexOf(';') == -1) { return; }
        int questionMark = this.rawUri.indexOf('?');
        // The query is cut off first so a ';' inside it is not read as a matrix marker; for
        // "/a;x=1/b?q=2" only segment "a;x=1" is decoded.
        String path = questionMark == -1 ? this.rawUri : this.rawUri.substring(0, questionMark);
        for (String segment : path.split("/")) {
            if (segment.indexOf(';') == -1) { continue; }
            MultivaluedMap<String, String> matrixParam = UriComponent.decodeMatrix(segment, true);
            addMultivaluedMap(matrixParam);
        }
    }

    @Override
    public void collectCookieParam() {
        // Do nothing in default.
    }

    @Override
    public void collectFormParam() {
        // Do nothing in default.
    }

    @Override
    public void collectEntityParam() {
        // Do nothing in default.
    }

    private String removeXmlDefinition(String content) {
        // Strips XML declarations so the body can sit inside the entity element.
        return xmlPattern.matcher(content).replaceAll("");
    }

    /**
     * Escapes the five XML special characters, so "a<b" becomes "a&lt;b"; null is returned
     * unchanged.
     */
    private static String escapeXml(String text) {
        if (text == null) { return null; }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String escapeCData(String text) {
        // Splits any "]]>" across two CDATA sections so the body cannot close the wrapper early;
        // "x]]>y" becomes "x]]]]><![CDATA[>y".
        return text.replace("]]>", "]]]]><![CDATA[>");
    }

    // Make sure don't call this in a constructor.
    protected abstract void collect();

    @Override
    public String buildMessageContent() {
        // Collection runs only on the first call; later calls render the same map again without
        // re-reading the message.
        if (!isCollected) {
            collect();
            isCollected = true;
        }
        StringBuilder sb = new StringBuilder();
        // Element order follows HashMap iteration and is not fixed; an entry such as id=7 renders
        // as "<id>7</id>".
        for (String key : contentMap.keySet()) {
            String escapedKey = escapeXml(key);
            sb.append(String.format("<%s>%s</%s>", escapedKey, escapeXml(contentMap.get(key)), escapedKey));
        }

        // A null or empty body produces no entity element at all.
        if (entityContent != null && !entityContent.isEmpty()) {
            sb.append(String.format("<%s><![CDATA[%s]]></%s>",
                    ENTITY_KEY,
                    escapeCData(removeXmlDefinition(entityContent)),
                    ENTITY_KEY));
        }

        return sb.toString();
    }

    public boolean isSubOperation() {
        return isSubOperation;
    }

    @Override
    public void setSubOperation(boolean subOperation) {
        this.isSubOperation = subOperation;
    }
}
