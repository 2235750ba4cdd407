// Stand-in for the maker's XML data-binding runtime: reads an element's attributes and child elements into a data class by its descriptors.
package com.raldevik.util.soa.utils;

import com.raldevik.util.TypedList;
import com.raldevik.util.xml.QName;

import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;

public final class DeserializationUtilities {
    private DeserializationUtilities() {
    }

    /**
     * Sets each described property found on the element; attributes and elements no descriptor names are ignored,
     * and a property that is absent is left as it is.
     */
    public static void deserializeContents(DataClass obj, Deserializer deser, ChildIterator children, Map valuesMap,
            DeserializationContext dctx, SOAPropertyDescriptor[] pds, String typeNs, String versionName,
            Object unused, Class intf) {
        PropertyDataHolder holder = new PropertyDataHolder();
        for (SOAPropertyDescriptor pd : pds) {
            if (pd.isAttribute()) {
                Attr attr = children.getElement().getAttributeNode(pd.tagName);
                if (attr != null)
                    obj.setSOAProperty(pd.index, intf, holder, fromText(obj, pd, intf, holder, attr.getValue()), false);
                continue;
            }
            List items = null;
            for (Element child : children.getChildren()) {
                if (!pd.tagName.equals(localName(child)) || !same(pd.tagNs, child.getNamespaceURI()))
                    continue;
                Object value = pd.kind == SOAPropertyDescriptor.DATA ? readDataClass(deser, child, pd.valueType, valuesMap, dctx)
                        : pd.kind == SOAPropertyDescriptor.ANY ? child
                        : fromText(obj, pd, intf, holder, child.getTextContent());
                if (!pd.isList()) {
                    obj.setSOAProperty(pd.index, intf, holder, value, false);
                    break;
                }
                if (items == null)
                    items = new TypedList(pd.valueType != null ? pd.valueType : String.class);
                items.add(value);
            }
            if (items != null)
                obj.setSOAProperty(pd.index, intf, holder, items, false);
        }
    }

    /** The value of a simple property; a primitive one is left in the holder and null returned. */
    private static Object fromText(DataClass obj, SOAPropertyDescriptor pd, Class intf, PropertyDataHolder holder,
            String text) {
        try {
            switch (pd.kind) {
            case SOAPropertyDescriptor.INT:
                if (!pd.isPrimitive())
                    return Integer.valueOf(text.trim());
                holder.longValue = Integer.parseInt(text.trim());
                return null;
            case SOAPropertyDescriptor.LONG:
                holder.longValue = Long.parseLong(text.trim());
                return null;
            case SOAPropertyDescriptor.BOOLEAN:
                Boolean b = parseBoolean(text.trim());
                if (!pd.isPrimitive())
                    return b;
                holder.booleanValue = b.booleanValue();
                return null;
            case SOAPropertyDescriptor.ENUM:
                obj.setSOAProperty(-(pd.index + 1), intf, holder, text, false);
                return holder.objectValue;
            default:
                return text;
            }
        } catch (NumberFormatException e) {
            throw new DeserializationException("bad value '" + text + "' for " + pd.propertyName, e);
        }
    }

    private static Boolean parseBoolean(String text) {
        if (text.equals("true") || text.equals("1"))
            return Boolean.TRUE;
        if (text.equals("false") || text.equals("0"))
            return Boolean.FALSE;
        throw new NumberFormatException(text);
    }

    /** A new data object for the element: of its xsi:type if it has one, else of the property's interface. */
    private static DataClass readDataClass(Deserializer deser, Element element, Class intf, Map valuesMap,
            DeserializationContext dctx) {
        Attr xsiType = element.getAttributeNodeNS(XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI, "type");
        if (xsiType != null) {
            String value = xsiType.getValue().trim();
            int colon = value.indexOf(':');
            String ns = element.lookupNamespaceURI(colon < 0 ? null : value.substring(0, colon));
            intf = deser.getInterfaceForType(new QName(ns, value.substring(colon + 1)));
        }
        DataClass obj = (DataClass) deser.newInstance(intf, valuesMap);
        obj.deserializeContents(deser, new ChildIterator(element), valuesMap, dctx);
        obj.deserializationComplete();
        return obj;
    }

    private static String localName(Element e) {
        return e.getLocalName() != null ? e.getLocalName() : e.getNodeName();
    }

    /** Namespace URIs compared with null and "" alike meaning none. */
    static boolean same(String a, String b) {
        return (a == null ? "" : a).equals(b == null ? "" : b);
    }
}
