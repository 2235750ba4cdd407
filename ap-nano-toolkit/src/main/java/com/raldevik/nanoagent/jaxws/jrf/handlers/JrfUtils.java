package com.raldevik.nanoagent.jaxws.jrf.handlers;

import com.raldevik.nanoagent.messaging.messages.IMessage;
import com.raldevik.nanoagent.messaging.messages.IMessageContent;
import com.raldevik.util.xml.DocumentPrettyPrinter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Utility functions that are common to support
 * of ORA-WS services.
 */
public final class JrfUtils {

    /**
     * Removes Security elements under any Header, and Identity elements under ReplyTo, from the
     * captured content. The bytes are re-serialized only when something was removed, without an
     * XML declaration and in the message's own encoding.
     */
    public static void removeSecurityHeaders(IMessage message) throws Exception {
        IMessageContent messageContent = message.getMessageContent();
        if (messageContent != null) {
            Document content = messageContent.getDocumentContent().getDOM();
            String encoding = message.getMessageContent().getEncoding();
            
            if (JrfUtils.removeSecurityHeaders(content)) {
                DocumentPrettyPrinter printer = new DocumentPrettyPrinter(content);
                printer.setXMLDeclaration(false);
                message.getMessageContent().setBytesContent(printer.toString().getBytes(encoding), encoding);
            }
        }
    }

    /**
     * Returns true if at least one element was removed.
     */
    private static boolean removeSecurityHeaders(Document content) throws Exception {
        Element root = content.getDocumentElement();
        boolean modified = false;
                
        if (root != null) {
            // Matching on the local name in any namespace covers SOAP 1.1 and 1.2 envelopes alike.
            NodeList list = root.getElementsByTagNameNS("*", "Header");
            if (list != null) {             
                int headerSize = list.getLength();
                for (int i = 0; i < headerSize; i++) {
                    Element header = (Element) list.item(i);
                    if (removeChildElement(header, "Security"))
                        modified = true;
                    
                    // Remove Identity elements from ReplyTo headers of
                    // any WS-Addressing version
                    NodeList replyList = header.getElementsByTagNameNS("*", "ReplyTo");
                    if (replyList != null) {             
                        int replySize = replyList.getLength();
                        for (int j = 0; j < replySize; j++) {
                            Element replyTo = (Element) replyList.item(j);
                            if (removeChildElement(replyTo, "Identity"))
                                modified = true;
                        }
                    }
                }
            }
        }
        return modified;
    }
    
    /**
     * Looks up elements named localName in any namespace at any depth below parent, and detaches
     * each one from its own parent node. Returns true whenever that list was non-empty.
     */
    private static boolean removeChildElement(Element parent, String localName) {
        boolean modified = false;
        NodeList list = parent.getElementsByTagNameNS("*", localName);
        if (list != null) {
            int size = list.getLength();
            // the list is live, so walk it from the end while removing
            for (int i = size - 1; i >= 0; i--) {
                Element child = (Element) list.item(i);
                child.getParentNode().removeChild(child);
                modified = true;
            }
        }
        return modified;
    }
}
