// Stand-in for the maker's XML data-binding runtime: the contract every generated data class fulfils.
package com.raldevik.util.soa.utils;

import com.raldevik.util.fastinfoset.FastInfosetSerializer;
import com.raldevik.util.xml.QName;
import com.raldevik.util.xml.XMLCreator;

import java.io.IOException;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public interface DataClass {
    QName getSchemaType();

    /** A primitive property is left in the holder and null is returned. */
    Object getSOAProperty(int index, Class intf, PropertyDataHolder holder, boolean forSDI);

    /** A primitive property is taken from the holder; a negative index -(i+1) converts the text value into the holder. */
    void setSOAProperty(int index, Class intf, PropertyDataHolder holder, Object value, boolean forSDI);

    Object getSOAPropertyAsDataClass(int index, Class intf, PropertyDataHolder holder, boolean forSDI)
            throws TypeNotFoundException;

    void setSOAPropertyAsDataClass(int index, Class intf, PropertyDataHolder holder, Object value, boolean forSDI);

    Element serializeFragment(Node parent, NamespaceGenerator namespaces, String tagUri, String tagLocal)
            throws SerializationException;

    void serializeContents(Element element, NamespaceGenerator namespaces) throws SerializationException;

    void serializeFragmentToString(XMLCreator creator, NamespaceGenerator namespaces, String tagUri, String tagLocal,
            String runtimeTypeTag) throws SerializationException;

    void serializeContentsToString(XMLCreator creator, NamespaceGenerator namespaces) throws SerializationException;

    void serializeAttributesToString(XMLCreator creator, NamespaceGenerator namespaces) throws SerializationException;

    void serializeFragmentToFI(FastInfosetSerializer fiss, NamespaceGenerator namespaces, String tagUri,
            String tagLocal, String runtimeTypeTag) throws SerializationException, IOException;

    void serializeContentsToFI(FastInfosetSerializer fiss, NamespaceGenerator namespaces)
            throws SerializationException, IOException;

    void serializeAttributesToFI(FastInfosetSerializer fiss, NamespaceGenerator namespaces)
            throws SerializationException, IOException;

    void collectNamespaces(NamespaceGenerator namespaces);

    void deserializeContents(Deserializer deser, ChildIterator children, Map valuesMap, DeserializationContext dctx)
            throws DeserializationException;

    void deserializationComplete() throws DeserializationException;

    DataClass clone(Deserializer deser, Map valuesMap) throws SerializationException;

    DataClass clone(Deserializer deser, Map valuesMap, int persistenceState) throws SerializationException;

    /** Writes this object as the element tagUri:tagLocal (the type's global element when tagLocal is null). */
    void serializeToString(XMLCreator creator, NamespaceGenerator namespaces, String tagUri, String tagLocal)
            throws SerializationException;

    /** Fills this object from the attributes and child elements of root. */
    void deserialize(Deserializer deser, Element root, Map valuesMap);
}
