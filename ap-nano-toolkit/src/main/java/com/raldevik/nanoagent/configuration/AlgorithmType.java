/*
 * Keeps a registry of algorithm values keyed by their lower-cased string in the static elements
 * map, and every lookup synchronizes on that map. Five predefined instances register during class
 * initialization. getInstance looks values up case-insensitively and creates and registers a
 * non-predefined instance for an unknown value. getStringValues() lists only predefined values,
 * while getStringValues(false) also includes those added at run time.
 */
package com.raldevik.nanoagent.configuration;

import com.raldevik.util.soa.utils.DeserializationException;
import com.raldevik.util.xml.QName;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Contains the list of the available algorithms.
 *
 */
public class AlgorithmType
{
    /**
     * Every instance registers itself under its lower-cased value. Outside class initialization
     * this constructor runs only from getInstance, while the elements lock is held.
     */
    private AlgorithmType(String stringValue, boolean predefined)
    {
        this.stringValue = stringValue;
        _predefined = predefined;
        String key = stringValue.toLowerCase();
        elements.put(key, this);
    }

    public String toString()
    {
        return stringValue;
    }

    public boolean isPredefined(){
        return _predefined;
    }

    /**
     * The lookup ignores case, so "USEFQN" finds the useFqn entry. An unknown value gives false
     * instead of throwing.
     */
    public static boolean isPredefined(String stringValue){
        synchronized(elements)
        {
            String key = stringValue.toLowerCase();
           AlgorithmType instance = (AlgorithmType) elements.get(key);
           return instance != null && instance._predefined;
        }
    }

   public static AlgorithmType getInstance(String stringValue) throws DeserializationException{
      synchronized(elements)
      {
         String key = stringValue.toLowerCase();
         AlgorithmType instance = (AlgorithmType) elements.get(key);
         if(instance == null){
            // An unknown empty string gives null and registers nothing. Any other unknown value,
            // for example "Custom", becomes a non-predefined instance stored under "custom".
            if("".equals(stringValue)) return null;
            instance = new AlgorithmType(stringValue, false);
         }
         return instance;
      }
   }

    /**
     * Returns the predefined Schema enum values as a set.
     */
    public static Set getStringValues()
    {
        return getStringValues(true);
    }

    public static Set getStringValues(boolean predefined)
    {
        synchronized(elements)
        {
            Set keys = new HashSet();
            Iterator iter = elements.values().iterator();
            while(iter.hasNext())
            {
                AlgorithmType instance = (AlgorithmType) iter.next();
                // With predefined true, instances created by getInstance are skipped. Each call
                // returns a new set of values in their original case, such as "useFqn".
                if(predefined && !instance._predefined)
                    continue;
                keys.add(instance.stringValue);
            }
            return keys;
        }
    }

    // Must be initialized before the predefined instances, whose constructors register in it.
    private static final Map elements = new HashMap();

    public static final AlgorithmType ASSENT = new AlgorithmType("asSent", true);
    public static final AlgorithmType USEHOSTNAME = new AlgorithmType("useHostname", true);
    public static final AlgorithmType USEIPADDR = new AlgorithmType("useIpAddr", true);
    public static final AlgorithmType USEFQN = new AlgorithmType("useFqn", true);
    public static final AlgorithmType USEALTERNATE = new AlgorithmType("useAlternate", true);

    private final String stringValue;
    private boolean _predefined;

    public static final QName s_schemaType = new QName("http://namespace.raldevik.com/amf", "AlgorithmType");

    public QName getSchemaType()
    {
        return s_schemaType;
    }
}
