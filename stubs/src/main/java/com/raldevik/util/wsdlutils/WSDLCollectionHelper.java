// Stand-in for the maker's WSDL collection helper: reads and updates an ap:wsdlCollection (a main WSDL and its imported files).
package com.raldevik.util.wsdlutils;

import com.raldevik.util.StringUtil;
import com.raldevik.util.xml.DOM;
import com.raldevik.util.xml.Namespace;
import com.raldevik.util.xmlaccess.DocumentInstance;
import com.raldevik.util.xmlaccess.DocumentInstanceFactory;
import com.raldevik.util.xmlaccess.XPathExpressionFactory;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Element;
import org.w3c.dom.traversal.NodeIterator;

public final class WSDLCollectionHelper {
    private WSDLCollectionHelper() {
    }

    private static final String AMF_NS = "http://namespace.raldevik.com/amf";
    private static final String WSDL_NS = "http://schemas.xmlsoap.org/wsdl/";
    private static final String XSD_NS = "http://www.w3.org/2001/XMLSchema";

    /** The query naming a collection entry: its kind (wsdl, xsd) and its target namespace. */
    public static String getWSDLCollUriQuery(String kindNs, String targetNs) {
        String kind = WSDL_NS.equals(kindNs) ? "wsdl" : XSD_NS.equals(kindNs) ? "xsd" : StringUtil.urlEncode(kindNs);
        return "type=" + kind + "&ns=" + StringUtil.urlEncode(targetNs == null ? "" : targetNs);
    }

    /** The wsdl:import elements and the xsd:import and xsd:include elements of the document; ns binds wsdl and xsd. */
    public static NodeIterator getImportsNodeIterator(DocumentInstance di, Namespace ns) throws TransformerException {
        return di.evaluate(XPathExpressionFactory.create(
                "/wsdl:definitions/wsdl:import | //xsd:schema/xsd:import | //xsd:schema/xsd:include", ns),
                di.getDOM(), ns).asNodeSet();
    }

    public static boolean isWSDLCollectionDoc(DocumentInstance di) {
        Element root = di.getDOM().getDocumentElement();
        return root != null && AMF_NS.equals(root.getNamespaceURI()) && "wsdlCollection".equals(root.getLocalName());
    }

    /** The main WSDL of the collection, parsed; null when it cannot be parsed. */
    public static DocumentInstance getBaseDocumentInstance(DocumentInstance di) {
        return createDIFromText(DOM.getText(baseWsdl(di)));
    }

    /** Replaces the text of the main WSDL. */
    public static void updateBaseWsdl(DocumentInstance di, String newText) {
        DOM.setCDATA(baseWsdl(di), newText);
    }

    public static Element getFiles(DocumentInstance di) {
        return DOM.getChildElement(di.getDOM().getDocumentElement(), AMF_NS, "files");
    }

    /** The parsed text, or null when it is no XML document. */
    public static DocumentInstance createDIFromText(String text) {
        try {
            return DocumentInstanceFactory.create(text, false);
        } catch (Exception e) {
            return null;
        }
    }

    private static Element baseWsdl(DocumentInstance di) {
        return DOM.getChildElement(di.getDOM().getDocumentElement(), AMF_NS, "wsdl");
    }
}
