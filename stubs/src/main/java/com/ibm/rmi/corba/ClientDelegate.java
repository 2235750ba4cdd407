// Stand-in for the application server ORB's client delegate: holds the object reference a stub was made from.
package com.ibm.rmi.corba;

import org.omg.CORBA.Context;
import org.omg.CORBA.ContextList;
import org.omg.CORBA.ExceptionList;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.NVList;
import org.omg.CORBA.NamedValue;
import org.omg.CORBA.Request;
import org.omg.CORBA.portable.Delegate;

import com.ibm.rmi.IOR;

public class ClientDelegate extends Delegate {
    private final IOR initialIOR;

    public ClientDelegate(IOR initialIOR) {
        this.initialIOR = initialIOR;
    }

    public IOR getInitialIOR() {
        return initialIOR;
    }

    /**
     * Each of these delegate operations throws NO_IMPLEMENT in this stub, unlike the application
     * server ORB's own client delegate, which carries them out against the remote object.
     */
    public org.omg.CORBA.Object get_interface_def(org.omg.CORBA.Object self) { throw new NO_IMPLEMENT(); }
    public org.omg.CORBA.Object duplicate(org.omg.CORBA.Object self) { throw new NO_IMPLEMENT(); }
    public void release(org.omg.CORBA.Object self) { throw new NO_IMPLEMENT(); }
    public boolean is_a(org.omg.CORBA.Object self, String id) { throw new NO_IMPLEMENT(); }
    public boolean non_existent(org.omg.CORBA.Object self) { throw new NO_IMPLEMENT(); }
    public boolean is_equivalent(org.omg.CORBA.Object self, org.omg.CORBA.Object other) { throw new NO_IMPLEMENT(); }
    public int hash(org.omg.CORBA.Object self, int max) { throw new NO_IMPLEMENT(); }
    public Request request(org.omg.CORBA.Object self, String operation) { throw new NO_IMPLEMENT(); }
    public Request create_request(org.omg.CORBA.Object self, Context ctx, String operation, NVList args,
            NamedValue result) { throw new NO_IMPLEMENT(); }
    public Request create_request(org.omg.CORBA.Object self, Context ctx, String operation, NVList args,
            NamedValue result, ExceptionList exceptions, ContextList contexts) { throw new NO_IMPLEMENT(); }
}
