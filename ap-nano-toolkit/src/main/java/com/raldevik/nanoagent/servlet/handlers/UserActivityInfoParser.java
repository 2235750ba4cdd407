package com.raldevik.nanoagent.servlet.handlers;

import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.xmlaccess.DocumentInstance;
import com.raldevik.util.xmlaccess.DocumentInstanceFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Turns UserActivityInfo XML built from "m", "a", "s" and "o" elements into nested HashMap,
 * ArrayList and String values. It returns null whenever the input cannot be read that way.
 */
public final class UserActivityInfoParser {
    
    /**
     * Name of UserActivityInfo map element.
     */
    static final String MAP_ELEMENT_NAME = "m";
    
    /**
     * Name of UserActivityInfo arraylist element.
     */
    static final String ARRAY_LIST_ELEMENT_NAME = "a";
    
    /**
     * Name of UserActivityInfo string element.
     */
    static final String STRING_ELEMENT_NAME = "s";
    
    /**
     * Name of UserActivityInfo value attribute.
     */
    static final String VALUE_ATTRIBUTE_NAME = "v";
    
    /**
     * Name of UserActivityInfo array size attribute.
     */
    static final String COUNT_ATTRIBUTE_NAME = "n";
    
    /**
     * Name of UserActivityInfo null type. Represents a null element
     * inside an arraylist.
     */
    static final String NULL_ARRAY_ELEMENT_NAME = "o";
    
    /**
     * Used for logging a warning only for the first failed conversion;
     * later failures are logged at FINER.
     */
    static boolean logWarning = true;

    /**
     * Logger for this class.
     */
    protected static final Logger logger = Trace.getLogger(Trace.FunctionalArea.HANDLER,
                                                           EndpointGenre.SIMPLE_SERVLET.getShortGenreId());

    /**
     * Converts the UserActivityInfo XML within the <code>parameter</code>
     * String to a Map.  If it is not possible to convert the parameter to a
     * Map instance, null will be returned. 
     * 
     * @param parameter the UserActivityInfo XML
     * @return the contents of the UserActivityInfo XML within the 
     * <code>parameter</code> String
     */
    public static Map convertToMap(String parameter){
        
        // Null input returns null without logging.
        if (parameter == null)
            return null;
        
        try {
            // Parse the parameter's UAI element as a DOM.
            DocumentInstance instance = DocumentInstanceFactory.create(parameter, false);
            Document doc = instance.getDOM();
            Element root = doc.getDocumentElement();
          
            // Parse the DOM into a map, if the DOM is not compatible with
            // the expected UAI structure then a null object will be returned.
            Object o = getObject(root);
            // A root element other than "m" (for example a bare "s") is treated as an incompatible
            // structure and yields null.
            if (o == null || !(o instanceof Map))
                return null;
            
            // The DOM was parsed into a map, return it.
            return (Map) o;
          
        } catch (Exception e) {
            // The flag is static, so only the first failure in the class's lifetime is logged at
            // WARNING, across all threads. Later failures appear only at FINER. Both messages
            // include the raw parameter text.
            if (logWarning){
                logger.log(Level.WARNING, "Exception was thrown while converting the" +
                           " UserActivityInfo parameter into a map. As a result, the" +
                           " ADF-UI features could not be used. " +
                           " [UserActivityInfoParameter="+parameter+"]", e);
                logWarning = false;
            } else {
                if (logger.isLoggable(Level.FINER)){
                    logger.log(Level.FINER, "Exception was thrown while converting the" +
                               " UserActivityInfo parameter into a map. As a result, the" +
                               " ADF-UI features could not be used. " +
                               " [UserActivityInfoParameter="+parameter+"]", e);
                }
            }
            return null;
        }
    }

    /**
     * Parses the <code>element</code> DOM as a Map and returns it.
     * 
     * @param element the map element
     * @return the provided <code>element</code> parsed as a Map
     */
    private static Map parseMapElement(Element element) {
        
        // Create a Map to put the contents of the map element in
        Map map = new HashMap();
        
        // Cycle through all of the child nodes
        // The nodes carry the keys in their value attribute and
        // the values as their first child element
        NodeList list = element.getChildNodes();
        // Expected shape: <m><k v="key"><s>value</s></k></m>. The name of the entry element is not
        // checked, so any element child counts as an entry, with its "v" attribute as the key.
        for (int i = 0; i < list.getLength(); i++) {
            // Don't need to read text node contents (ClassCastException)
            if (list.item(i) instanceof Element) {
                // Get the string for the key
                Element key = (Element) list.item(i);
                String keyVal = key.getAttribute(VALUE_ATTRIBUTE_NAME);
                // Get the value for key
                NodeList valueList = key.getChildNodes();
                for (int j = 0; j < valueList.getLength(); j++) {
                    Object node = valueList.item(j);
                    if (node instanceof Element) {
                        // Only the first element child becomes the value. An entry with no element
                        // child adds no key. A repeated key replaces the earlier value, and an
                        // unrecognised value element stores null.
                        map.put(keyVal, getObject((Element) node));
                        break;
                    }
                } // end for each node in the <code>valueList</code> DOM
            } // end if node in the <code>list</code> DOM is an Element instance
        } // end for each node in the <code>list</code> DOM
        return map;
    }

    /**
     * Parses the text within the <code>element</code> DOM and returns it.  
     * If the <code>element</code> does not contain any text, then an 
     * empty String is returned.
     * 
     * @param element to parse
     * @return the string parsed from the <code>element</code> DOM
     */
    private static String parseStringElement(Element element) {
        // Only the first child node's value is returned. An element with no children gives an
        // empty string.
        Node child = element.getFirstChild();
        if (child != null)
            return child.getNodeValue();
        return "";
    }

    /**
     * Parses all the elements within the <code>element</code> DOM as an
     * ArrayList and returns it. 
     * 
     * @param element to iterate over and construct the array with
     * @return the parsed list
     */
    private static ArrayList parseArrayListElement(Element element) {
        // The "n" attribute must parse as an int. Otherwise the NumberFormatException reaches
        // convertToMap, which returns null for the whole input.
        int count = Integer.parseInt(element.getAttribute(COUNT_ATTRIBUTE_NAME));
        NodeList list = element.getChildNodes();
        // n only sizes the list, capped by the child node count, so a large n does not
        // over-allocate. The list length comes from the element children: n="3" with five element
        // children gives five entries.
        ArrayList array = new ArrayList(Math.min(count, list.getLength()));
        for (int i = 0; i < list.getLength(); i++) {
            Object node = list.item(i);
            if (node instanceof Element) {
                Element valueNode = (Element) node;
                // An "o" element keeps its position as a null entry. Unknown element names also
                // end up as null, through getObject.
                if (!NULL_ARRAY_ELEMENT_NAME.equals(valueNode.getLocalName()))
                    array.add(getObject(valueNode));
                else
                    array.add(null);
            }
        }
        return array;
    }

    /**
     * Parses the <code>element</code> DOM by decoding its element name and 
     * passing it off to the correct parsing method.  If the element name is 
     * not recognized, this will return null.
     * 
     * @param element to parse
     * @return the contents of the <code>element</code>
     */
    private static Object getObject(Element element) {
        if (element == null)
            return null;
        
        // Names are matched by local name, case-sensitively.
        String name = element.getLocalName();
        if (name.equals(STRING_ELEMENT_NAME))
            return parseStringElement(element);
        else if (name.equals(MAP_ELEMENT_NAME))
            return parseMapElement(element);
        else if (name.equals(ARRAY_LIST_ELEMENT_NAME))
            return parseArrayListElement(element);
        return null;
    }

}
