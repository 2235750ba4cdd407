/*
 * Static helpers that split wire URIs of the form "component/service" at the first slash and build
 * names and namespaces from the parts. Another helper finds a WSDL definition in a composite by
 * port type name. Each method is independent, and none keeps state.
 */
package com.raldevik.nanoagent.fabric.wldf;

import java.util.List;
import java.util.Map;

import javax.wsdl.Definition;
import javax.xml.namespace.QName;

import oracle.fabric.composite.model.CompositeModel;

public class FabricWldfUtils {
    /**
     * Returns the text before the first slash only when that slash is past index 0, so "A/b" gives
     * "A", while "svc" and "/svc" give null.
     */
    public static String getComponentNameFromWireURI(String wireURI) {
        String retVal = null;
        if (wireURI != null) {
            int slashLoc = wireURI.indexOf("/");
            if (slashLoc > 0) {
                retVal = wireURI.substring(0, slashLoc);

                if (retVal.length() == 0) {
                    retVal = null;
                }
            }
        }
        return retVal;
    }

    /**
     * "A/b" gives "b" and "A/" gives null; "svc" and "/svc" return the whole input, so a leading
     * slash is kept.
     */
    public static String getServiceNameFromWireURI(String wireURI) {
        String retVal = null;
        if (wireURI != null) {
            int slashLoc = wireURI.indexOf("/");
            if (slashLoc > 0) {
                retVal = wireURI.substring(slashLoc + 1);

                if (retVal.length() == 0)
                    retVal = null;
            } else
                retVal = wireURI;
        }
        return retVal;
    }

    /**
     * Both halves are trimmed, so "A / b" gives "A_b" and "A/ " gives "A". "/b" and "b" return the
     * input unchanged, and null gives "ServiceNameNotDetermined".
     */
    public static String buildBtmServiceNameFromWireURI(String wireURI) {
        String retVal = "ServiceNameNotDetermined";
        if (wireURI != null) {
            int slashLoc = wireURI.indexOf("/");
            if (slashLoc > 0) {
                String part1 = wireURI.substring(0, slashLoc).trim();
                String part2 = wireURI.substring(slashLoc + 1).trim();
                if ((part1.length() == 0) || (part2.length() == 0))
                    if (part1.length() == 0)
                        retVal = part2;
                    else if (part2.length() == 0)
                        retVal = part1;
                    else
                        retVal = wireURI;
                else
                    retVal = part1 + "_" + part2;
            } else {
                retVal = wireURI;
            }
        }
        return retVal;
    }

    /**
     * Adds the same suffix that FabricServiceEngineAction appends inline to the interface
     * namespace.
     */
    public static String buildBtmGeneratedServiceNamespaceURI(String svcNamespace) {
        return svcNamespace + "_BTM_GENERATED";
    }

    public static String getSpringServiceNamespaceURI(Definition def) {
        return def.getTargetNamespace();
    }

    /**
     * Returns the first definition, in the map's iteration order, that has a port type with this
     * local part; namespaces are ignored. The result is null when the composite, its WSDL manager
     * or the definition map is null, or when nothing matches.
     */
    public static Definition getDefinitionForSpring(CompositeModel compositeModel, String portType) {
        Definition def = null;
        if ((compositeModel != null) && (compositeModel.getWSDLManager() != null)) {
            Map<String, List> defMap = compositeModel.getWSDLManager().getAllDefinitions();
            if (defMap != null) {
                for (List<Definition> defList : defMap.values()) {
                    for (Definition d : defList) {
                        if (d == null) {
                            continue;
                        }
                        for (Object portTypeKey : d.getPortTypes().keySet()) {
                            QName ptQN = (QName) portTypeKey;
                            if (ptQN.getLocalPart().equals(portType)) {
                                def = d;
                                return def;
                            }
                        }
                    }
                }
            }
        }
        return def;
    }

    /**
     * Unlike getComponentNameFromWireURI, a URI with no slash past index 0 is returned whole, so
     * "svc" gives "svc".
     */
    public static String getSpringComponentNameFromWireURI(String wireURI) {
        String retVal = null;
        if (wireURI != null) {
            int slashLoc = wireURI.indexOf("/");
            if (slashLoc > 0)
                retVal = wireURI.substring(0, slashLoc);
            else {
                retVal = wireURI;
            }
        }

        return retVal;
    }

    /**
     * Takes the text after the last dot, so "a.b.Foo" gives "Foo". Input with no dot, or ending in
     * a dot as in "a.b.", is returned unchanged; interfaceName must be non-null.
     */
    public static String getSpringServiceNameFromInterfaceName(String interfaceName) {
        String ret = null;
        int index = interfaceName.lastIndexOf(".");
        if (index >= 0) {
            ret = interfaceName.substring(index + 1);
        }
        if ((ret == null) || (ret.length() <= 0)) {
            ret = interfaceName;
        }
        return ret;
    }
}
