// Stand-in for the maker's XML data-binding runtime: the base of the generated data classes.
package com.raldevik.util.soa.utils;

import com.raldevik.util.xml.XMLCreator;
import com.raldevik.util.xmlaccess.XmlCursor;

import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class DataClassBase implements DataClass {

    /** Reached only for an interface the subclass does not handle. */
    public Object getSOAProperty(int index, Class intf, PropertyDataHolder holder, boolean forSDI) {
        Utilities.unknownProperty(index, intf);
        return null;
    }

    public void setSOAProperty(int index, Class intf, PropertyDataHolder holder, Object value, boolean forSDI) {
        Utilities.unknownProperty(index, intf);
    }

    public Object getSOAPropertyAsDataClass(int index, Class intf, PropertyDataHolder holder, boolean forSDI)
            throws TypeNotFoundException {
        Utilities.unknownProperty(index, intf);
        return null;
    }

    public void setSOAPropertyAsDataClass(int index, Class intf, PropertyDataHolder holder, Object value,
            boolean forSDI) {
        Utilities.unknownProperty(index, intf);
    }

    public void serializeToString(XMLCreator creator, NamespaceGenerator namespaces, String tagUri, String tagLocal)
            throws SerializationException {
        collectNamespaces(namespaces);
        serializeFragmentToString(creator, namespaces, tagUri, tagLocal, null);
    }

    /** Appends this object to parent (a Document or an Element) and returns the new element. */
    public Element serialize(Node parent, NamespaceGenerator namespaces, String tagUri, String tagLocal)
            throws SerializationException {
        collectNamespaces(namespaces);
        return serializeFragment(parent, namespaces, tagUri, tagLocal);
    }

    public void deserialize(Deserializer deser, Element root, Map valuesMap) {
        deserializeContents(deser, new ChildIterator(root), valuesMap, new DeserializationContext());
        deserializationComplete();
    }

    public void deserialize(Deserializer deser, XmlCursor root, Map valuesMap) {
        deserialize(deser, root.getElement(), valuesMap);
    }
}
