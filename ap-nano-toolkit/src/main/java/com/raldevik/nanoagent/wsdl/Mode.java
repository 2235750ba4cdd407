/*
 * Fixed set of constants, ALL, INTF and IMPL, that select what an emit produces. Each carries an
 * int code, 0, 1 or 2, which FragmentRouterWsdlCreator passes to the Axis Emitter through getMode.
 * Equality and hashCode use only that code, and toString returns the label.
 */
package com.raldevik.nanoagent.wsdl;

public class Mode {
    public static final Mode ALL =
            new Mode(0, "ALL");

    public static final Mode INTF =
            new Mode(1, "INTF");

    public static final Mode IMPL =
            new Mode(2, "IMPL");

    private final int _mode;
    private final String _modeStr;

    private Mode(int mode, String modeStr) {
        _mode = mode;
        _modeStr = modeStr;
    }

    public String toString() {
        return _modeStr;
    }

    public boolean equals(Object o) {
        if ( this == o )
            return true;

        if ( !(o instanceof Mode) )
            return false;

        final Mode mode = (Mode) o;

        if ( _mode != mode._mode )
            return false;

        return true;
    }

    public int hashCode() {
        return _mode;
    }

    public int getMode() {
        return _mode;
    }
}
