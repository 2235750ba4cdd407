package example;

import java.rmi.Remote;
import java.rmi.RemoteException;

/** The remote interface of the rmi jobs' quote service. */
public interface Quote extends Remote {

    int price(String item, int quantity) throws RemoteException;
}
