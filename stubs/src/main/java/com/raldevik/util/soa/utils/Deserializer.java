// Stand-in for the maker's XML data-binding runtime: the type registry that creates data classes by interface or schema type.
package com.raldevik.util.soa.utils;

import com.raldevik.util.xml.QName;

import java.util.HashMap;
import java.util.Map;

public class Deserializer implements InstanceCreator {
    final Map<Class, String> implNames;
    final Map<QName, Class> schemaTypes;

    Deserializer(Map<Class, String> implNames, Map<QName, Class> schemaTypes) {
        this.implNames = implNames;
        this.schemaTypes = schemaTypes;
    }

    /** An independent copy of this registry. */
    public Deserializer getMutableDeserializer() {
        return new Deserializer(new HashMap<Class, String>(implNames), new HashMap<QName, Class>(schemaTypes));
    }

    public Object newInstance(Class intf) throws DeserializationException {
        return newInstance(intf, Utilities.emptyMap());
    }

    /** A new instance, made through its (Map) constructor, of the class registered for intf. */
    public Object newInstance(Class intf, Map values) throws DeserializationException {
        String name = implNames.get(intf);
        if (name == null)
            throw new DeserializationException("no data class registered for " + intf.getName());
        try {
            return Class.forName(name, true, intf.getClassLoader()).getConstructor(Map.class).newInstance(values);
        } catch (ReflectiveOperationException e) {
            throw new DeserializationException("cannot create " + name, e);
        }
    }

    /** The interface registered for a schema type. */
    public Class getInterfaceForType(QName schemaType) throws TypeNotFoundException {
        Class intf = schemaTypes.get(schemaType);
        if (intf == null)
            throw new TypeNotFoundException("unknown schema type " + schemaType);
        return intf;
    }
}
