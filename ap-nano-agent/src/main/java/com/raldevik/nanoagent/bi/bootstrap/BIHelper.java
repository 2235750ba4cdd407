/*
 * Provides reflection helpers that read field values from objects, a normalizer that turns a
 * report path into a flat name, and a per-thread key/value store kept in BIInfo.threadLocal. The
 * reflection helpers catch every exception, log it as a warning and return null, so callers cannot
 * tell a failed lookup from a field that holds null. The three thread-local methods share one
 * HashMap per thread, which is created lazily by the first push on that thread.
 */
package com.raldevik.nanoagent.bi.bootstrap;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BIHelper {

    protected static Logger logger = Logger.getLogger(BIHelper.class.getName());

    /**
     * Splits the path on "/" and replaces obj with each segment's value in turn, so "a/b" reads
     * obj.a and then b on that result; each segment is looked up only among fields declared by
     * that object's own runtime class, not its superclasses, and a null midway ends in a logged
     * exception and a null result.
     */
    static public Object getFieldByPath(Object obj, String path) {
        try {
            String[] segments = path.split("/");

            for (String segment : segments) {
                Field f = obj.getClass().getDeclaredField(segment);

                f.setAccessible(true);
                obj = f.get(obj);
            }

            return obj;
        }
        catch (Exception e) {
            logger.log(Level.WARNING, "Failed to get the field: " + path, e);
        }

        return null;
    }

    /**
     * Unlike getFieldByPath, this takes a single name with no splitting, but it also finds fields
     * inherited from superclasses through getFieldInternal.
     */
    static public Object getField(Object obj, String fieldName) {
        try {
            Field f = getFieldInternal(obj.getClass(), fieldName);

            f.setAccessible(true);
            obj = f.get(obj);

            return obj;
        }
        catch (Exception e) {
            logger.log(Level.WARNING, "Failed to get the field: " + fieldName, e);
        }

        return null;
    }

    // Looks the field up in the class and then in its superclasses
    static private Field getFieldInternal(Class clazz, String fieldName) throws NoSuchFieldException {
        try {
            Field f = clazz.getDeclaredField(fieldName);

            return f;
        }
        catch (NoSuchFieldException e) {
            // Climbs one level and retries; after Object the superclass is null, so the exception
            // from that last lookup reaches getField, which logs it.
            clazz = clazz.getSuperclass();
            if (clazz != null)
                    return getFieldInternal(clazz, fieldName);

            throw e;
        }
    }

    /**
     * Example: "\Sales Reports\Q1.xdo" becomes "/Sales-Reports/Q1.xdo", then
     * "Sales-Reports/Q1.xdo", then "Sales-Reports/Q1-xdo", and finally "Sales-Reports_Q1-xdo"; a
     * null path throws a NullPointerException, which is not caught.
     */
    static public String rectifyReportPath(String reportPath) {
        reportPath = reportPath.replace('\\', '/');
        reportPath = reportPath.replace(' ', '-');

        if (reportPath.startsWith("/"))
                reportPath = reportPath.substring(1);

        // A trailing .xdo or .xdm extension becomes -xdo or -xdm
        if (reportPath.endsWith(".xdo"))
                reportPath = reportPath.substring(0, reportPath.length() - 4) + "-xdo";
        else if (reportPath.endsWith(".xdm"))
                reportPath = reportPath.substring(0, reportPath.length() - 4) + "-xdm";

        // This runs after only the first leading slash has been stripped, so a single leading
        // separator never turns into a leading underscore.
        reportPath = reportPath.replace('/', '_');
        return reportPath;
    }

    /**
     * A second push with the same key replaces the earlier value.
     */
    static public void pushToThreadLocal(String key, Object value)
    {
        Map<String, Object> threadLocal_map = (HashMap) BIInfo.threadLocal.get();

        if(threadLocal_map == null)
        {
            threadLocal_map = new HashMap<>();

            BIInfo.threadLocal.set(threadLocal_map);
        }

        threadLocal_map.put(key, value);
    }

    /**
     * Only the entry is removed; the map itself, even when empty, stays attached to the thread.
     */
    static public void popFromThreadLocal(String key)
    {
        Map<String, Object> threadLocal_map = (HashMap) BIInfo.threadLocal.get();

        if(threadLocal_map != null) {
            threadLocal_map.remove(key);
        }
    }

    /**
     * Returns null both when the key is absent and when null was stored under it.
     */
    static public Object getFromThreadLocal(String key)
    {
        Map<String, Object> threadLocal_map = (HashMap) BIInfo.threadLocal.get();

        if(threadLocal_map == null)
            return null;
        else
            return threadLocal_map.get(key);
    }

}
