package com.raldevik.nanoagent.java.bootstrap;

import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.List;

/**
 * Reflection helpers for matching remote interfaces and ordering methods.
 */
public class JavaUtils {

    /** This method will return the interface which is a sub interface of required interface
     * 
     * @param  cls    Input class which will be checked interfaces
     *                  for required interface or its subclasses
     * @param  requiredInterface  Input required interface class
     * @return class  that will be the output class matching requirement, null if not found
     */
    public static Class getMatchRemoteInterface(Class cls, Class requiredInterface) {
        // Only interfaces declared directly on cls are checked; requiredInterface itself is skipped, so
        // only a strict subtype is returned.
        Class[] interfaces = cls.getInterfaces();
        if (interfaces == null) {
            return null;
        }
        int size = interfaces == null ? 0 : interfaces.length;
        for (int i=0;i<size;i++) {
            Class inter = interfaces[i];
            if (requiredInterface.isAssignableFrom(inter) && !requiredInterface.getName().equals(inter.getName())) {
                return inter;
            }
        }
        return null;
    }
    
    /** This method will return the first interface of the class which extends the required
     * interface, skipping the interfaces named inside the stopInterfaceNames list
     * 
     * @param  cls                 Input class which will be checked interfaces
     *                                     for extended interfaces
     * @param  iname               Input required interface classname            
     * @param  stopInterfaceNames  Optional list of 'classnames' indicating stop interfaces i.e.
     *                                     the required interface cannot inherit originally from the 
     *                                     interface specified inside this list
     * @return class               that will be the output class matching requirement, 
     *                                     null if not found
     */
    public static Class getMatchRemoteInterface(Class cls, String iname, List stopInterfaceNames) {
        // A directly declared iname is not returned; a match needs iname among the interface's own
        // super-interfaces.
        Class[] interfaces = cls.getInterfaces();
        if (interfaces == null) {
            return null;
        }
        int size = interfaces == null ? 0 : interfaces.length;
        for (int i=0;i<size;i++) {
            Class inter = interfaces[i];
            //Check if this interface is stop interface. If so continue.
            if ((stopInterfaceNames != null) && (stopInterfaceNames.contains(inter.getName()))) {
                continue;
            }
            if (isImplInterface(inter, iname, stopInterfaceNames)) {
                return inter;
            }
        }
        return null;
    }
    
    /** This method actually checks whether a required interface is implemented
     * by the input interface
     * 
     * @param  interf              Input interface which will be checked implements
     *                                  the required interface 
     * @param  iname               Input required interface classname            
     * @param  stopInterfaceNames  Optional list of 'classnames' indicating stop interfaces i.e.
     *                                  the required interface cannot be an extended interface from the 
     *                                  interfaces specified inside this list
     * @return true                The required interface is implemented by input interface,
     *                              false if not found
     */
    public static boolean isImplInterface(Class interf, String iname, List stopInterfaceNames) {
        // Depth-first over super-interfaces; stop interfaces are not descended into, but each
        // one's name is still compared with iname first.
        Class[] interfaces = interf.getInterfaces();
        if (interfaces == null) {
            return false;
        }
        int size = interfaces == null ? 0 : interfaces.length;
        for (int i=0;i<size;i++) {
            Class inter = interfaces[i];
            if (inter.getName().equals(iname)) {
                return true;
            } else if ((stopInterfaceNames == null) || (!stopInterfaceNames.contains(inter.getName()))) {
                boolean flag = isImplInterface(inter, iname, stopInterfaceNames);
                if (flag) {
                    return flag;
                }
            }
        }
        return false;
    }
    
    /**
     * Wrapper API over the {@link #is(Object, Class)} to validate the <code>obj</code> instance type
     * based on the classname.
     * 
     * @param  obj          Object to be validated
     * @param  clazzS       classname to be validated
     * @return true         If the <code>obj</code> is instance of <code>clazzS</code> class
     */
    public static boolean is(Object obj, String clazzS) {
        if (clazzS == null) {
            // if null classname, then nothing to validate
            return false;
        }

        try {
            // Looked up through this class's own loader; a name not visible there gives false.
            Class clazz = Class.forName(clazzS);
            return is(obj, clazz);
        } catch (ClassNotFoundException e) {
            // ignore it
        }
        
        return false;
    }    

    /**
     * Validate the <code>obj</code> instance type based on the input <code>clazz</code> class
     * 
     * @param  obj          Object to be validated
     * @param  clazz        Class instance to be validated
     * @return               true If the <code>obj</code> is instance of <code>clazz</code> class
     */
    public static boolean is(Object obj, Class clazz) {
        if ((obj == null) || (clazz == null)) {
            return false;
        }

        return clazz.isInstance(obj);
    }

    /**
     * Implementation of Comparator for Method class
     */
    static public class JavaMethodComparator implements Comparator<Method>
    {
        /**
         * Null sorts first, then by name, parameter count and parameter type names; return type
         * and declaring class are not compared.
         */
        public int compare(final Method m1, final Method m2) {
            if (m1 == null && m2 == null) {
                return 0;
            } else if (m1 == null) {
                return -1;
            } else if (m2 == null) {
                return 1;
            }

            final String m1Name = m1.getName();
            final String m2Name = m2.getName();

            final int compare = m1Name.compareTo(m2Name);
            if (compare == 0) {
                //
                // Method name matches.
                // Compare the param list now: classes, name.
                //
                final Class[] m1ParamTypes = m1.getParameterTypes();
                final Class[] m2ParamTypes = m2.getParameterTypes();

                // Fewer parameters sort first.
                if (m1ParamTypes.length < m2ParamTypes.length) {
                    return -1;
                } else if (m1ParamTypes.length > m2ParamTypes.length) {
                    return 1;
                }

                int i;
                for (i = 0  ; i<m1ParamTypes.length  ; i++) {
                    if (m1ParamTypes[i].getName().compareTo(m2ParamTypes[i].getName()) != 0) {
                        break;
                    }
                }
                if (i < m1ParamTypes.length) {
                    return m1ParamTypes[i].getName().compareTo(m2ParamTypes[i].getName());
                }
                return 0;
            } else {
                return compare;
            }
        }

    }



}
