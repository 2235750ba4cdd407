/*
 * Produces a WSDL through the Axis creator and then adds a second port that routes through a
 * router endpoint. After the inherited emission and genre processing, it takes the first wsdl:port
 * of the first wsdl:service that has one and deep-copies it. The copy is renamed, its SOAP address
 * is pointed at the router URL, and it is appended to the same service. The original port is
 * tagged isTarget and the copy isRouter, and when there is no port the document is returned
 * unchanged.
 */
package com.raldevik.nanoagent.wsdl;

import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.nanoagent.ServiceGenre;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Creates WSDL for routers.
 */
public class RouterWsdlCreator extends AxisWsdlCreator {


  /**
   * Router port name and SOAP address location that are written into the cloned port; both are
   * stored exactly as passed to the constructor.
   */
  private String routerEpUrl;
  private String routerEpName;

  public RouterWsdlCreator(String routerName, String routerUrl)
    {
    routerEpName = routerName;
    routerEpUrl = routerUrl;
    }

  /**
   * Being final, this method cannot be replaced by subclasses, so the emit-then-add-router-port
   * sequence always runs together.
   */
  public final Document emitWsdl(Class clazz, ServiceGenre serviceGenre,
                                 EndpointGenre epGenre, Mode emitMode, 
                                 boolean convertVoidToOneway) {
    Document wsdlDoc = super.emitWsdl(clazz, serviceGenre, epGenre,
                                      emitMode, convertVoidToOneway);
    Element targetPort = findTargetPort(wsdlDoc);

    // The clone is taken after super.emitWsdl, so it carries the genre attribute and UDA block
    // already on the original port. It is also taken before isTarget is set, so the copy never
    // gets that marker.
    if (targetPort != null)
      {
      // Add a copy of the target port that points at the router
      Element routerPort = (Element) targetPort.cloneNode(true);
      routerPort.setAttribute("name", routerEpName);
      routerPort.setAttributeNS("http://namespace.raldevik.com/wsdlExtensions",
        "isRouter", "true");

      // Only the first soap:address child is rewritten and the loop then stops. If the port has no
      // SOAP 1.1 address, the copy is appended without any router location.
      NodeList children = routerPort.getChildNodes();
      int sz = (null == children) ? 0 : children.getLength();
      for (int j = 0; j < sz; j++) {
        Node child = children.item(j);
        if (child.getNodeType() != Node.ELEMENT_NODE) continue;
        if (child.getLocalName().equals("address") &&
          child.getNamespaceURI().equals("http://schemas.xmlsoap.org/wsdl/soap/"))
          {
          Element addrElt = (Element)child;
          addrElt.setAttribute("location", routerEpUrl);
          break;
          }
      }
      // Appending to the original port's parent places the router port last within that same
      // service element.
      targetPort.getParentNode().appendChild(routerPort);
      targetPort.setAttributeNS("http://namespace.raldevik.com/wsdlExtensions",
        "isTarget", "true");
    }

    return wsdlDoc;
    }

  /**
   * Returns the first port in document order: services are scanned in turn, and the first one
   * containing a wsdl:port ends the search, so later ports and services are ignored. It returns
   * null when no service has a port.
   */
  private Element findTargetPort (Document wsdl)
    {
    Element root = wsdl.getDocumentElement();

    NodeList children = root.getChildNodes();
    int size = children == null? 0 : children.getLength();
    for (int i = 0; i < size; i++)
      {
      Node child = children.item(i);
      if (child.getNodeType() == Node.ELEMENT_NODE)
        {
        if (child.getLocalName().equals("service") &&
            child.getNamespaceURI().equals("http://schemas.xmlsoap.org/wsdl/"))
          {
          NodeList ports = child.getChildNodes();
          int pSize = ports == null? 0 : ports.getLength();
          for (int j =0; j < pSize; j++)
            {
            Node port = ports.item(j);
            if (port.getNodeType() == Node.ELEMENT_NODE) {
              if (port.getLocalName().equals("port") &&
                port.getNamespaceURI().equals("http://schemas.xmlsoap.org/wsdl/"))
                {
                Element portEl = (Element)port;
                return portEl;
                }
              }
            }
          }
        }
      }

    return null;
    }

  }
