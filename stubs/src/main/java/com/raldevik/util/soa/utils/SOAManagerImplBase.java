// Stand-in for the maker's XML data-binding runtime: builds a contract's registry from its tables and those of the contracts it imports.
package com.raldevik.util.soa.utils;

import com.raldevik.util.xml.QName;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class SOAManagerImplBase {
    private final Deserializer deserializer = new Deserializer(new HashMap<Class, String>(), new HashMap<QName, Class>());

    protected SOAManagerImplBase(boolean isImported) {
        this(null, isImported);
    }

    /**
     * @param managersToImport manager classes with a static addSelf(String, Map), may be null
     * @param isImported true for a contract built only to be imported; it imports nothing itself
     */
    protected SOAManagerImplBase(Class[] managersToImport, boolean isImported) {
        addTypes(this);
        if (isImported)
            return;
        Map imported = new LinkedHashMap();
        addImportedManagers(imported, getTargetNamespace());
        if (managersToImport != null) {
            for (Class manager : managersToImport) {
                try {
                    manager.getMethod("addSelf", String.class, Map.class).invoke(null, getTargetNamespace(), imported);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalArgumentException("cannot import " + manager.getName(), e);
                }
            }
        }
        for (Object impl : imported.values())
            addTypes((SOAManagerImplBase) impl);
    }

    private void addTypes(SOAManagerImplBase impl) {
        for (MappingDef def : impl.getDefaultTypes())
            deserializer.implNames.put(def.intf, def.implClassName);
        for (SchemaTypeMapDef def : impl.getSchemaMappings())
            deserializer.schemaTypes.put(def.schemaType, def.intf);
    }

    public Deserializer getDeserializer() {
        return deserializer;
    }

    public abstract String getTargetNamespace();

    protected abstract MappingDef[] getDefaultTypes();

    protected abstract SchemaTypeMapDef[] getSchemaMappings();

    /** Puts the managers of the imported contracts, by namespace, into importedManagers. */
    protected abstract void addImportedManagers(Map importedManagers, String topNamespace);

    protected static class GlobalElementDef {
    }

    protected static class FaultClassDef {
    }

    /** An interface and the name of its data class. */
    protected static class MappingDef {
        final Class intf;
        final String implClassName;

        public MappingDef(Class intf, String implClassName) {
            this.intf = intf;
            this.implClassName = implClassName;
        }
    }

    /** A schema type and its interface. */
    protected static class SchemaTypeMapDef {
        final QName schemaType;
        final Class intf;

        public SchemaTypeMapDef(QName schemaType, Class intf) {
            this.schemaType = schemaType;
            this.intf = intf;
        }
    }
}
