/*
 * Builds and applies Jersey PathPattern matchers for JAX-RS resource URLs.
 * buildRegexFromTemplateURI turns a template path into an instance whose match pulls template
 * variable values out of a request URL. buildEndpointURI joins a base URI with @Path values.
 * encodeRegexPath swaps each explicit variable regex for its base64 form via the handler, and
 * decodeRegexPath reverses that on a full URL.
 */
package com.raldevik.nanoagent.jaxrs.weblogic.wldf.utils;

import com.raldevik.nanoagent.jaxrs.weblogic.bootstrap.IJaxrsInvocationHandler;
import com.sun.jersey.api.uri.UriTemplateParser;
import com.sun.jersey.server.impl.uri.PathPattern;
import com.sun.jersey.server.impl.uri.PathTemplate;

import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.Path;
import javax.ws.rs.core.UriBuilder;

public class WL12JaxrsUrlRegex extends JaxrsUrlRegex
{
    private PathPattern pattern;

    private String rawURLPath;

    public WL12JaxrsUrlRegex(String urlRegexString, int regexCount, PathPattern pathPattern, String rawUrlPath, Logger handlerLogger)
    {
        super(urlRegexString, regexCount, handlerLogger);
        this.pattern = pathPattern;
        this.rawURLPath = rawUrlPath;
    }

    public String getURI()
    {
        return rawURLPath;
    }

    public PathPattern getPattern()
    {
        return pattern;
    }

    /**
     * Only the path part of the URL is matched, so a query or fragment never changes the result; a
     * URL that cannot be parsed is logged and gives false.
     */
    @Override
    public boolean match(String originURLString, Map<String, String> groupValues, boolean isSubOperation)
    {
        URI uri;
        try
        {
            uri = new URI(originURLString);
        }
        catch (URISyntaxException e)
        {
            logger.log(Level.WARNING, "encode URI failed:", e);
            return false;
        }
        String path = uri.getPath();
        // A top-level operation must match the whole path, and the pattern fills groupValues with
        // each template variable's value.
        if (!isSubOperation)
        {
            return pattern.match(path, pattern.getTemplate().getTemplateVariables(), groupValues);
        }
        // A sub-operation may sit behind a prefix, so find() locates the first stretch of the path
        // that fits the regex and only that substring goes to the pattern; the regex is compiled
        // again on every call.
        Pattern urlPattern = Pattern.compile(this.urlRegex);
        Matcher matcher = urlPattern.matcher(path);
        if (matcher.find())
        {
            String matchedString = path.substring(matcher.start(), matcher.end());
            return pattern.match(matchedString, pattern.getTemplate().getTemplateVariables(), groupValues);
        }
        return false;
    }

    /**
     * Returns null on any exception, so callers must check it. The count is the number of template
     * variables, e.g. 1 for /orders/{id}, and the "(/)?" right-hand part lets an optional trailing
     * slash match.
     */
    public static WL12JaxrsUrlRegex buildRegexFromTemplateURI(String templateURLPath, Logger handlerLogger)
    {
        try
        {
            PathPattern pathPattern = new PathPattern(new PathTemplate(templateURLPath), "(/)?");
            return new WL12JaxrsUrlRegex(pathPattern.getRegex(), pathPattern.getTemplate().getTemplateVariables().size(), pathPattern, templateURLPath, handlerLogger);
        }
        catch (Exception ex)
        {
            handlerLogger.log(Level.WARNING, "create template failed", ex);
            return null;
        }
    }

    /**
     * Any variable pattern that differs from this one is treated as an explicit regex by both the
     * encode and decode steps.
     */
    private final static String DEFAULT_TEMPLATE_VALUE = "[^/]+?";

    /**
     * A path lacking any of '{', '}' or ':' cannot hold an explicit variable regex and is returned
     * as parsed. Otherwise each non-default pattern, here the base64 text, is replaced in the path
     * by its decoded form, and the URI is rebuilt from scheme, host, port, new path, query and
     * fragment, without user info.
     */
    public static URI decodeRegexPath(String url, IJaxrsInvocationHandler handler) throws URISyntaxException
    {
        URI uri = new URI(url);
        String path = uri.getPath();
        if (path.indexOf('{') == -1
                || path.indexOf('}') == -1
                || path.indexOf(':') == -1) // 说明没有路径参数
        {
            return uri;
        }
        UriTemplateParser parser = new UriTemplateParser(path);
        if (parser.getNumberOfExplicitRegexes() == 0) {
            return uri;
        }
        Map<String, Pattern> namePatterns = parser.getNameToPattern();
        for (String key : namePatterns.keySet()) {
            String regex = namePatterns.get(key).toString();
            if (regex.compareTo(DEFAULT_TEMPLATE_VALUE) != 0) // 说明有指定模板
            {
                String decode = handler.base64Decode(regex);
                path = path.replace(regex, decode);
            }
        }
        return new URI(uri.getScheme(), null, uri.getHost(), uri.getPort(), path, uri.getQuery(), uri.getFragment());
    }

    /**
     * For "/items/{id:[0-9]+}" the normalized "/items/{id}" becomes "/items/{id:E}", where E is
     * handler.base64Encode("[0-9]+"). A path with no explicit regex is returned as given, not
     * normalized.
     */
    public static String encodeRegexPath(String pathValue, IJaxrsInvocationHandler handler)
    {
        // 获取path版本的模板,进行字符串修改
        UriTemplateParser parser = new UriTemplateParser(pathValue);
        if (parser.getNumberOfExplicitRegexes() == 0)
        {
            return pathValue;
        }
        Map<String, Pattern> namePatterns = parser.getNameToPattern();
        String normalizeString = parser.getNormalizedTemplate();
        for (String key : namePatterns.keySet())
        {
            String regex = namePatterns.get(key).toString();
            if (regex.compareTo(DEFAULT_TEMPLATE_VALUE) != 0) // 说明有指定模板
            {
                normalizeString = normalizeString.replace("{" + key + "}", "{" + key + ":" + handler.base64Encode(regex) + "}");
            }
        }
        return normalizeString;
    }

    public static URI buildEndpointURI(URI basicURI, Class<?> targetResourceClass,  Method targetMethod)
    {
        UriBuilder builder = UriBuilder.fromUri(basicURI);
        if (targetResourceClass.isAnnotationPresent(Path.class))
        {
            Path pathAnnotation = targetResourceClass.getAnnotation(Path.class);
            if (pathAnnotation == null)
            {
                throw new IllegalArgumentException(targetResourceClass + " does not have annotation @Path");
            }
            builder.path(pathAnnotation.value());
        }

        if ((targetMethod != null) && (targetMethod.isAnnotationPresent(Path.class))) {
            Path pathAnnotation = targetMethod.getAnnotation(Path.class);
            if (pathAnnotation == null)
            {
                throw new IllegalArgumentException(targetMethod + " does not have annotation @Path");
            }
            builder.path(pathAnnotation.value());
        }
        return builder.build();
    }
    public static URI buildEndpointURI(URI basicURI, Class<?> targetResourceClass, IJaxrsInvocationHandler handler)
    {
        UriBuilder builder = UriBuilder.fromUri(basicURI);
        if (targetResourceClass.isAnnotationPresent(Path.class))
        {
            Path pathAnnotation = targetResourceClass.getAnnotation(Path.class);
            if (pathAnnotation == null)
            {
                throw new IllegalArgumentException(targetResourceClass + " does not have annotation @Path");
            }
            String path = encodeRegexPath(pathAnnotation.value(), handler);
            builder.path(path);
        }
        return builder.build();
    }
    /**
     * Same join as buildEndpointURI with a method, keeping only the path component.
     */
    public static String buildTemplateUrlPath(URI basicURI, Class<?> targetResourceClass, Method targetMethod)
    {
        URI uri = buildEndpointURI(basicURI, targetResourceClass, targetMethod);
        return uri.getPath();
    }
}
