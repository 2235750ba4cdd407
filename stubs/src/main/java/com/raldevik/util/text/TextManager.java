// Stand-in for the maker's message catalogue: texts from the resource bundle <package>.<kind>, formatted with MessageFormat.
package com.raldevik.util.text;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class TextManager {
    private final String bundleName;
    private final ResourceBundle bundle;

    private TextManager(String bundleName, ResourceBundle bundle) {
        this.bundleName = bundleName;
        this.bundle = bundle;
    }

    /** The texts of the bundle packageName.kind, found through the class loader of anchor. */
    public static TextManager getTextManager(String packageName, String kind, Locale locale, Class anchor) {
        String name = packageName + "." + kind;
        ResourceBundle bundle = null;
        try {
            bundle = ResourceBundle.getBundle(name, locale != null ? locale : Locale.getDefault(),
                    anchor.getClassLoader() != null ? anchor.getClassLoader() : ClassLoader.getSystemClassLoader());
        } catch (MissingResourceException e) {
            // every lookup then reports its key as missing
        }
        return new TextManager(name, bundle);
    }

    /** The text of key; throws MissingResourceException when the bundle has no such key. */
    public String getTextStrict(String key) {
        return getTextStrict(key, new Object[0]);
    }

    public String getTextStrict(String key, Object arg) {
        return getTextStrict(key, new Object[] {arg});
    }

    public String getTextStrict(String key, Object[] args) {
        if (bundle == null)
            throw new MissingResourceException("No bundle " + bundleName, bundleName, key);
        return MessageFormat.format(bundle.getString(key), args);
    }

    /** As getTextStrict, but a missing key gives the key and its arguments. */
    public String getText(String key, Object[] args) {
        try {
            return getTextStrict(key, args);
        } catch (MissingResourceException e) {
            return key + (args == null ? "" : " " + Arrays.asList(args));
        }
    }
}
