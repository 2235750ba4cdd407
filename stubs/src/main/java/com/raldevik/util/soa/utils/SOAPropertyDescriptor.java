// Stand-in for the maker's XML data-binding runtime: how one property of a data class maps to XML.
package com.raldevik.util.soa.utils;

import com.raldevik.util.xml.QName;

public class SOAPropertyDescriptor {
    // kinds
    static final int INT = 3;
    static final int LONG = 4;
    static final int BOOLEAN = 7;
    static final int STRING = 8;
    static final int ENUM = 9;
    static final int DATA = 20;
    static final int ANY = 22;
    // flag bits: 1 optional, 4 repeated (a TypedList), 8 attribute, 16 primitive held boxed, 128 secret
    static final int LIST = 4;
    static final int ATTRIBUTE = 8;
    static final int BOXED = 16;

    final QName xmlName;
    final String propertyName;
    final Class valueType;
    final int kind;
    final int index;
    final int flags;
    final String tagName;
    final String tagNs;

    public SOAPropertyDescriptor(QName xmlName, String propertyName, Class valueType, int kind, int index, int flags,
            String tagName, String tagNs) {
        this.xmlName = xmlName;
        this.propertyName = propertyName;
        this.valueType = valueType;
        this.kind = kind;
        this.index = index;
        this.flags = flags;
        this.tagName = tagName;
        this.tagNs = tagNs;
    }

    boolean isAttribute() {
        return (flags & ATTRIBUTE) != 0;
    }

    boolean isList() {
        return (flags & LIST) != 0;
    }

    /** A primitive property travels in the PropertyDataHolder, not as an object. */
    boolean isPrimitive() {
        return (flags & BOXED) == 0 && (kind == INT || kind == LONG || kind == BOOLEAN);
    }
}
