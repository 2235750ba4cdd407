/*
 * Holds the names, namespaces, location URL, style and use, operation mapper and property sets a
 * WSDL creator works from, each set through plain setters, with RPC style and ENCODED use by
 * default. The only logic, modifyOnewayOperationsRepresentation, edits a finished WSDL DOM in
 * place in two passes. The first removes top-level WSDL 1.1 message elements that have no element
 * children and collects their name attributes. The second walks the children of each portType and
 * binding and removes any element child of theirs whose name attribute is among those collected,
 * so it depends on the first pass running before it.
 */
package com.raldevik.nanoagent.wsdl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class BaseWsdlCreator implements WsdlCreator {

    protected String targetNamespace;
    protected String implNamespace;
    protected String portTypeName;
    protected String bindingName;
    protected String serviceElementName;
    protected String servicePortName;
    protected String locationUrl;
    /**
     * Defaults apply until setStyle or setUse is called; a subclass sees RPC and ENCODED if
     * neither is.
     */
    protected Style style = Style.RPC;
    protected Use use = Use.ENCODED;
    /**
     * Owned map, never replaced: setNamespaceMap copies entries into it, so later changes to the
     * caller's map do not reach it.
     */
    protected Map namespaceMap = new HashMap();

    protected OperationMapper operationMapper;
    /**
     * Left false unless setAddSoapAction is called.
     */
    protected boolean addSoapAction;

    /**
     * Both are kept by reference as passed, and may be null if never set.
     */
    protected Properties serviceUDAs, endpointUDAs;

    public BaseWsdlCreator() {
    }

    public String getTargetNamespace() {
        return targetNamespace;
    }

    public void setTargetNamespace(String targetNamespace) {
        this.targetNamespace = targetNamespace;
    }

    public String getImplNamespace() {
        return implNamespace;
    }

    public void setImplNamespace(String implNamespace) {
        this.implNamespace = implNamespace;
    }

    public String getPortTypeName() {
        return portTypeName;
    }

    public void setPortTypeName(String portTypeName) {
        this.portTypeName = portTypeName;
    }

    public String getBindingName() {
        return bindingName;
    }

    public void setBindingName(String bindingName) {
        this.bindingName = bindingName;
    }

    public String getServiceElementName() {
        return serviceElementName;
    }

    public void setServiceElementName(String serviceElementName) {
        this.serviceElementName = serviceElementName;
    }

    public String getServicePortName() {
        return servicePortName;
    }

    public void setServicePortName(String servicePortName) {
        this.servicePortName = servicePortName;
    }

    public String getLocationUrl() {
        return locationUrl;
    }

    public void setLocationUrl(String locationUrl) {
        this.locationUrl = locationUrl;
    }

    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public Use getUse() {
        return use;
    }

    public void setUse(Use use) {
        this.use = use;
    }

    public void setAddSoapAction(boolean addSoapAction) {
        this.addSoapAction = addSoapAction;
    }

    /**
     * A null argument leaves the current entries untouched; otherwise old entries are cleared
     * before copying, so the result holds exactly the given mappings.
     */
    public void setNamespaceMap(Map namespaceMap) {
        if(namespaceMap != null) {
            this.namespaceMap.clear();
            this.namespaceMap.putAll(namespaceMap);
        }
    }

    public void setOperationMapper(OperationMapper operationMapper) {
        this.operationMapper = operationMapper;
    }

    public void setServiceUDAs(Properties propList) {
        this.serviceUDAs = propList;
    }

    public void setEndpointUDAs(Properties propList) {
        this.endpointUDAs = propList;
    }

    protected void modifyOnewayOperationsRepresentation(Document wsdl) {
        Element root = wsdl.getDocumentElement();
        NodeList children = root.getChildNodes();
        List onewayMesgNames = new ArrayList();
        // A missing child list is treated as empty, so the loop does not run.
        int size = (children == null) ? 0 : children.getLength();
        for (int i = 0; i < size; ++i) {
            Node child = children.item(i);
            if (child != null && child.getNodeType() == Node.ELEMENT_NODE &&
                    child.getLocalName().equals("message") &&
                    child.getNamespaceURI().equals(
                    "http://schemas.xmlsoap.org/wsdl/")) {
                NodeList parts = child.getChildNodes();
                int pSize = (parts == null) ? 0 : parts.getLength();
                // Only element children count; text, whitespace and comments are ignored, so a
                // message holding just a newline has zero and is removed, its name added to the
                // list.
                int nonNullElems = 0;
                for (int j = 0; j < pSize; ++j) {
                    Node part = parts.item(j);
                    if (part != null && part instanceof Element) {
                        ++nonNullElems;
                    }
                }
                if (nonNullElems == 0) {
                    String name = ((Element) child).getAttribute("name");
                    if (name != null) {
                        onewayMesgNames.add(name);
                        root.removeChild(child);
                        // the live list shrank; revisit this index
                        --i;
                        --size;
                    }
                }
            }
        }

        // Fetched again because the first pass removed nodes from the root.
        children = root.getChildNodes();
        size = (children == null) ? 0 : children.getLength();
        for (int i = 0; i < size; ++i) {
            Node child = children.item(i);
            if (child != null && child.getNodeType() == Node.ELEMENT_NODE &&
                    (child.getLocalName().equals("portType") ||
                    child.getLocalName().equals("binding")) &&
                    child.getNamespaceURI().equals(
                    "http://schemas.xmlsoap.org/wsdl/")) {
                NodeList operations = child.getChildNodes();
                int opSize = (operations == null) ? 0 : operations.getLength();
                // Every child of a portType or binding is scanned, not only elements; a text node
                // has no element children, so its inner loop finds nothing to remove.
                for (int j = 0; j < opSize; ++j) {
                    Node op = operations.item(j);
                    if (op != null) {
                        NodeList mesgs = op.getChildNodes();
                        int mSize = (mesgs == null) ? 0 : mesgs.getLength();
                        for (int k = 0; k < mSize; ++k) {
                            Node mesg = mesgs.item(k);
                            if (mesg != null && mesg instanceof Element) {
                                String name = ((Element) mesg).getAttribute("name");
                                // Matching is on the name attribute of the nested element,
                                // compared exactly against the names gathered in the first pass.
                                if (name != null && onewayMesgNames.contains(name)) {
                                    op.removeChild(mesg);
                                    // the live list shrank; revisit this index
                                    --k;
                                    --mSize;
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
