/*
 * Lets XStream write any DOM Node by replaying it through the stream writer. Elements become
 * nested nodes with their attributes, text and CDATA become values, and a Document is written as
 * its root element. Only the outermost element, written with top set, gets namespace handling: its
 * own xmlns attributes are skipped and the mappings from XMLUtils.getNamespacesForElement are
 * written instead. Nested elements copy their xmlns attributes as they stand, and unmarshalling is
 * refused.
 */
package com.raldevik.nanoagent.java.xstream;

import com.raldevik.util.xmlaccess.NamespaceResolver;
import com.raldevik.util.xmlaccess.utils.XMLUtils;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.Iterator;
import java.util.Map;

import javax.xml.XMLConstants;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Writes DOM nodes out as XML through the stream writer.
 */
public final class XmlObjectConverter implements Converter
{
   public boolean canConvert(Class type)
   {
      // Accepts any Node subtype, including Document, Element and Text.
      return Node.class.isAssignableFrom(type);
   }

   public void marshal(Object source, HierarchicalStreamWriter writer,
         MarshallingContext context)
   {
      final Node node = (Node) source;

      appendDOMNode(writer, node);
   }

   public Object unmarshal(HierarchicalStreamReader reader,
         UnmarshallingContext context)
   {
      throw new UnsupportedOperationException(
         "XML Object converter cannot be used to unmarshal");
   }

   private void appendDOMElement(final HierarchicalStreamWriter writer,
      final Element el, boolean top)
   {
      writer.startNode(el.getNodeName());

      final NamedNodeMap nm = el.getAttributes();
      NamespaceResolver nsToAdd = null;

      if (top)
      {
         // Gathered only for the top element; nsToAdd stays null otherwise and is read only under
         // the same top check.
         nsToAdd = XMLUtils.getNamespacesForElement(el);
      }

      for (int i = 0; i < nm.getLength(); ++i)
      {
         final Attr attr = (Attr) nm.item(i);

         final String uri = attr.getNamespaceURI();
         final String name = attr.getName();
         final String value = attr.getValue();

         if ((uri != null) && (uri.length() > 0))
         {
            // We have a namespace scheme
            final String prefix = attr.getPrefix();
            final String localName = attr.getLocalName();

            // On the top element these declarations are dropped here, because the resolver's
            // mappings are written later.
            if (uri.equals(XMLConstants.XMLNS_ATTRIBUTE_NS_URI))
            {
               // The namespace is for xmlns
               if (!top)
               {
                  if (name.equals("xmlns"))
                  {
                     writer.addAttribute(name, value);
                  }
                  else
                  {
                     // A prefixed declaration is rebuilt from its local name, e.g. xmlns:soap has
                     // local name "soap" and is written as "xmlns:soap".
                     writer.addAttribute("xmlns:" + localName, value);
                  }
               }
            }
            else
            {
               // The namespace is xsi, xsd .. etc.
               writer.addAttribute(prefix + ":" + localName, value);
            }
         }
         else
         {
            // An attribute with no namespace URI is copied under its qualified name.
            writer.addAttribute(name, value);
         }
      }

      if (top)
      {
         final Iterator iter = nsToAdd.getMappings();

         while (iter.hasNext())
         {
            final Map.Entry entry = (Map.Entry) iter.next();
            String pfx = (String) entry.getKey();
            String ns = (String) entry.getValue();

            // The xml prefix is predeclared in XML, so it is not written as a declaration.
            if (!XMLConstants.XML_NS_PREFIX.equals(pfx))
            {
               // A null or empty prefix becomes the default declaration "xmlns"; otherwise the
               // name is "xmlns:" plus the prefix, e.g. "xsi" gives "xmlns:xsi".
               writer.addAttribute(((pfx == null) || (pfx.length() == 0))
                  ? XMLConstants.XMLNS_ATTRIBUTE : "xmlns:" + pfx, ns);
            }
         }
      }

      for (Node n = el.getFirstChild(); n != null; n = n.getNextSibling())
      {
         // Children are always written with top false, so namespaces are collected once per
         // appendDOMNode call.
         appendDOMNode(writer, n, false);
      }

      writer.endNode();
   }

   public void appendDOMNode(final HierarchicalStreamWriter writer,
      final Node node)
   {
      appendDOMNode(writer, node, true);
   }

   private void appendDOMNode(final HierarchicalStreamWriter writer,
      final Node node, boolean top)
   {
      // A null node writes nothing.
      if (node != null)
      {
         switch (node.getNodeType())
         {
         case Node.ELEMENT_NODE:
            appendDOMElement(writer, (Element) node, top);

            break;

         case Node.TEXT_NODE:
            writer.setValue(node.getNodeValue());

            break;

         case Node.CDATA_SECTION_NODE:
            writer.setValue(node.getNodeValue());

            break;

         case Node.DOCUMENT_NODE:
            // Keeps the caller's top flag, so a Document's root element gets the top-level
            // namespace handling.
            appendDOMElement(writer, ((Document) node).getDocumentElement(),
               top);

            break;

         // Comments, processing instructions and other node types are dropped.
         default:

            break;
         }
      }
   }
}
