// Stand-in for the maker's typed list: an ArrayList that holds only instances of its element type.
package com.raldevik.util;

import java.util.ArrayList;

public class TypedList extends ArrayList {
    private final Class elementType;

    public TypedList(Class elementType) {
        this.elementType = elementType;
    }

    public Class getElementType() {
        return elementType;
    }

    public boolean add(Object o) {
        return super.add(checked(o));
    }

    public void add(int index, Object o) {
        super.add(index, checked(o));
    }

    public Object set(int index, Object o) {
        return super.set(index, checked(o));
    }

    private Object checked(Object o) {
        if (o != null && !elementType.isInstance(o))
            throw new ClassCastException(o.getClass().getName() + " is not a " + elementType.getName());
        return o;
    }
}
