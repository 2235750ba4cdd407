// Stand-in for the maker's XML data-binding runtime: writes data classes to text, DOM or Fast Infoset by their descriptors, and copies them.
package com.raldevik.util.soa.utils;

import com.raldevik.util.TypedList;
import com.raldevik.util.fastinfoset.FastInfosetSerializer;
import com.raldevik.util.xml.QName;
import com.raldevik.util.xml.XMLCreator;
import com.raldevik.util.xmlaccess.XSLTFactory;
import com.raldevik.util.xmlaccess.XSLTTransformer;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public final class Utilities {
    private Utilities() {
    }

    public static <K, V> Map<K, V> emptyMap() {
        return Collections.emptyMap();
    }

    public static void unknownProperty(int index, Class intf) {
        throw new IllegalArgumentException("unknown property " + index + " for " + intf.getName());
    }

    public static void noGlobalElementForType(QName schemaType) throws SerializationException {
        throw new SerializationException("no global element for type " + schemaType);
    }

    /** A new, empty object of prototype's class. */
    public static DataClass newInstance(DataClass prototype, Map valuesMap) throws SerializationException {
        try {
            return prototype.getClass().getConstructor(Map.class).newInstance(valuesMap);
        } catch (ReflectiveOperationException e) {
            throw new SerializationException("cannot create " + prototype.getClass().getName(), e);
        }
    }

    /** Copies each described property of src into dst; data objects, lists and DOM elements are copied deeply. */
    public static void copyFrom(DataClass src, DataClass dst, Deserializer deser, SOAPropertyDescriptor[] pds,
            Map valuesMap, int persistenceState, Object unused, Class intf) throws SerializationException {
        PropertyDataHolder holder = new PropertyDataHolder();
        for (SOAPropertyDescriptor pd : pds) {
            Object value = copy(src.getSOAProperty(pd.index, intf, holder, false), deser, valuesMap, persistenceState);
            dst.setSOAProperty(pd.index, intf, holder, value, false);
        }
    }

    private static Object copy(Object value, Deserializer deser, Map valuesMap, int state) throws SerializationException {
        if (value instanceof DataClass)
            return ((DataClass) value).clone(deser, valuesMap, state);
        if (value instanceof Node)
            return ((Node) value).cloneNode(true);
        if (!(value instanceof TypedList))
            return value;
        TypedList list = new TypedList(((TypedList) value).getElementType());
        for (Object item : (TypedList) value)
            list.add(copy(item, deser, valuesMap, state));
        return list;
    }

    /** Registers the namespaces that obj and the data objects it holds write elements in. */
    public static void collectNamespaces(DataClass obj, NamespaceGenerator namespaces, SOAPropertyDescriptor[] pds,
            String typeNs, Class intf) {
        namespaces.getPrefix(typeNs);
        PropertyDataHolder holder = new PropertyDataHolder();
        for (SOAPropertyDescriptor pd : pds) {
            if (pd.isAttribute())
                continue;
            if (pd.tagNs != null)
                namespaces.getPrefix(pd.tagNs);
            for (Object item : items(pd, obj.getSOAProperty(pd.index, intf, holder, false)))
                if (item instanceof DataClass)
                    ((DataClass) item).collectNamespaces(namespaces);
        }
    }

    private static List items(SOAPropertyDescriptor pd, Object value) {
        return value == null ? Collections.emptyList() : pd.isList() ? (List) value : Collections.singletonList(value);
    }

    // ---- text

    public static void serializeFragmentToString(DataClass obj, XMLCreator creator, NamespaceGenerator namespaces,
            String tagUri, String tagLocal, String runtimeTypeTag) throws SerializationException {
        new TextOut(creator, namespaces).begin(tagUri, tagLocal);
        obj.serializeAttributesToString(creator, namespaces);
        obj.serializeContentsToString(creator, namespaces);
        creator.endElement();
    }

    /** The attributes (attributesPass) or the child elements of obj, into the element begun last. */
    public static void serializeContentsToString(boolean attributesPass, DataClass obj, XMLCreator creator,
            NamespaceGenerator namespaces, SOAPropertyDescriptor[] pds, String typeNs, String versionName, Class intf)
            throws SerializationException {
        write(new TextOut(creator, namespaces), attributesPass, obj, pds, intf);
    }

    // ---- DOM

    public static Element serializeFragment(DataClass obj, Node parent, NamespaceGenerator namespaces, String tagUri,
            String tagLocal) throws SerializationException {
        DomOut out = new DomOut(parent, namespaces);
        out.begin(tagUri, tagLocal);
        Element element = (Element) out.current;
        obj.serializeContents(element, namespaces);
        return element;
    }

    public static void serializeContents(DataClass obj, Element element, NamespaceGenerator namespaces,
            SOAPropertyDescriptor[] pds, String typeNs, String versionName, Class intf) throws SerializationException {
        write(new DomOut(element, namespaces), true, obj, pds, intf);
        write(new DomOut(element, namespaces), false, obj, pds, intf);
    }

    // ---- Fast Infoset

    public static void serializeFragmentToFI(DataClass obj, FastInfosetSerializer fiss, NamespaceGenerator namespaces,
            String tagUri, String tagLocal, String runtimeTypeTag) throws SerializationException, IOException {
        FiOut out = new FiOut(fiss, namespaces);
        out.begin(tagUri, tagLocal);
        obj.serializeAttributesToFI(fiss, namespaces);
        obj.serializeContentsToFI(fiss, namespaces);
        out.end();
    }

    public static void serializeContentsToFI(boolean attributesPass, DataClass obj, FastInfosetSerializer fiss,
            NamespaceGenerator namespaces, SOAPropertyDescriptor[] pds, String typeNs, String versionName, Class intf)
            throws SerializationException, IOException {
        write(new FiOut(fiss, namespaces), attributesPass, obj, pds, intf);
    }

    /** Writes the attributes or the child elements of obj, in descriptor order; null values are left out. */
    private static void write(Out out, boolean attributes, DataClass obj, SOAPropertyDescriptor[] pds, Class intf)
            throws SerializationException {
        PropertyDataHolder holder = new PropertyDataHolder();
        for (SOAPropertyDescriptor pd : pds) {
            if (pd.isAttribute() != attributes)
                continue;
            Object value = obj.getSOAProperty(pd.index, intf, holder, false);
            if (pd.isPrimitive())
                value = pd.kind == SOAPropertyDescriptor.BOOLEAN ? (Object) holder.booleanValue : (Object) holder.longValue;
            if (attributes) {
                if (value != null)
                    out.attribute(pd.tagName, value.toString());
                continue;
            }
            for (Object item : items(pd, value)) {
                if (item instanceof DataClass) {
                    out.dataClass((DataClass) item, pd.tagNs, pd.tagName);
                } else if (item instanceof Element) {
                    out.element((Element) item);
                } else {
                    out.begin(pd.tagNs, pd.tagName);
                    out.text(item.toString());
                    out.end();
                }
            }
        }
    }

    /** One kind of output; begin declares the namespaces not yet declared. */
    private abstract static class Out {
        final NamespaceGenerator namespaces;

        Out(NamespaceGenerator namespaces) {
            this.namespaces = namespaces;
        }

        void begin(String uri, String local) throws SerializationException {
            String prefix = uri == null || uri.length() == 0 ? null : namespaces.getPrefix(uri);
            start(uri, prefix, local);
            for (String ns : namespaces.takeUndeclared())
                namespace(namespaces.getPrefix(ns), ns);
        }

        abstract void start(String uri, String prefix, String local) throws SerializationException;

        abstract void namespace(String prefix, String uri) throws SerializationException;

        abstract void attribute(String name, String value) throws SerializationException;

        abstract void text(String text) throws SerializationException;

        abstract void end() throws SerializationException;

        abstract void dataClass(DataClass value, String uri, String local) throws SerializationException;

        abstract void element(Element value) throws SerializationException;
    }

    private static final class TextOut extends Out {
        private final XMLCreator creator;

        TextOut(XMLCreator creator, NamespaceGenerator namespaces) {
            super(namespaces);
            this.creator = creator;
        }

        void start(String uri, String prefix, String local) {
            creator.beginElementWithPrefix(prefix, local);
        }

        void namespace(String prefix, String uri) {
            creator.addNamespaceAttr(prefix, uri);
        }

        void attribute(String name, String value) {
            creator.addAttr(name, value);
        }

        void text(String text) {
            creator.writeText(text);
        }

        void end() {
            creator.endElement();
        }

        void dataClass(DataClass value, String uri, String local) throws SerializationException {
            value.serializeFragmentToString(creator, namespaces, uri, local, null);
        }

        void element(Element value) throws SerializationException {
            try {
                XSLTTransformer transformer = XSLTFactory.newIdentityTransformer();
                transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
                creator.writeRaw(transformer.transformToString(value));
            } catch (TransformerException e) {
                throw new SerializationException("cannot write element " + value.getNodeName(), e);
            }
        }
    }

    private static final class DomOut extends Out {
        Node current;

        DomOut(Node parent, NamespaceGenerator namespaces) {
            super(namespaces);
            current = parent;
        }

        void start(String uri, String prefix, String local) {
            Document doc = current instanceof Document ? (Document) current : current.getOwnerDocument();
            current = current.appendChild(doc.createElementNS(uri, prefix == null ? local : prefix + ":" + local));
        }

        void namespace(String prefix, String uri) {
            ((Element) current).setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:" + prefix, uri);
        }

        void attribute(String name, String value) {
            ((Element) current).setAttributeNS(null, name, value);
        }

        void text(String text) {
            current.appendChild(current.getOwnerDocument().createTextNode(text));
        }

        void end() {
            current = current.getParentNode();
        }

        void dataClass(DataClass value, String uri, String local) throws SerializationException {
            value.serializeFragment(current, namespaces, uri, local);
        }

        void element(Element value) {
            current.appendChild(current.getOwnerDocument().importNode(value, true));
        }
    }

    private static final class FiOut extends Out {
        private final FastInfosetSerializer fiss;

        FiOut(FastInfosetSerializer fiss, NamespaceGenerator namespaces) {
            super(namespaces);
            this.fiss = fiss;
        }

        private interface Step {
            void run() throws XMLStreamException, IOException, SerializationException;
        }

        private static void call(Step step) throws SerializationException {
            try {
                step.run();
            } catch (XMLStreamException | IOException e) {
                throw new SerializationException("Fast Infoset output failed", e);
            }
        }

        void start(String uri, String prefix, String local) throws SerializationException {
            call(() -> fiss.writeStartElement(prefix == null ? "" : prefix, local, uri == null ? "" : uri));
        }

        void namespace(String prefix, String uri) throws SerializationException {
            call(() -> fiss.writeNamespace(prefix, uri));
        }

        void attribute(String name, String value) throws SerializationException {
            call(() -> fiss.writeAttribute(name, value));
        }

        void text(String text) throws SerializationException {
            call(() -> fiss.writeCharacters(text));
        }

        void end() throws SerializationException {
            call(() -> fiss.writeEndElement());
        }

        void dataClass(DataClass value, String uri, String local) throws SerializationException {
            call(() -> value.serializeFragmentToFI(fiss, namespaces, uri, local, null));
        }

        /** Writes the DOM subtree as it is: its elements, attributes, namespace declarations and text. */
        void element(Element value) throws SerializationException {
            String prefix = none(value.getPrefix()), uri = none(value.getNamespaceURI());
            call(() -> fiss.writeStartElement(prefix, value.getLocalName(), uri));
            if (uri.length() > 0)
                namespace(prefix, uri);
            NamedNodeMap attrs = value.getAttributes();
            for (int i = 0; i < attrs.getLength(); i++) {
                Attr a = (Attr) attrs.item(i);
                String declared = a.getPrefix() == null ? "" : a.getLocalName();
                if (XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(a.getNamespaceURI())) {
                    if (!declared.equals(prefix))
                        namespace(declared, a.getValue());
                } else
                    call(() -> fiss.writeAttribute(none(a.getPrefix()), none(a.getNamespaceURI()), a.getLocalName(), a.getValue()));
            }
            for (Node n = value.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element)
                    element((Element) n);
                else if (n instanceof Text)
                    text(n.getNodeValue());
            }
            end();
        }

        private static String none(String s) {
            return s == null ? "" : s;
        }
    }
}
